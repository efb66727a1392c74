/*
 * Holds one slide as read from JSON: its URL, title and two time points in seconds. The select
 * flag marks the slide as picked in a list.
 */
package com.obnovex.cloudplayer.corelibrary.entity;

import java.io.Serializable;

/**
 * One courseware slide. timePoint and timePointWeb are in seconds.
 */
public class CourseWareEntity implements Serializable {

    private String url;
    private String title;
    private long timePoint;
    private long timePointWeb;
    /**
     * Pick flag for list rows, changed through setSelect.
     */
    private boolean select;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public long getTimePoint() {
        return timePoint;
    }

    /**
     * Rewrites the slide's time point after parsing; timePointWeb keeps the value that was
     * received.
     */
    public void setTimePoint(long timePoint) {
        this.timePoint = timePoint;
    }

    public long getTimePointWeb() {
        return timePointWeb;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
