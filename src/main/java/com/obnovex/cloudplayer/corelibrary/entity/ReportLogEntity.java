/*
 * Answer of a log report: a result code and untyped data.
 */
package com.obnovex.cloudplayer.corelibrary.entity;

public class ReportLogEntity {

    private int result;
    private Object data;

    public int getResult() {
        return result;
    }

    public Object getData() {
        return data;
    }
}
