/*
 * Gson target for a course answer: data.titleList holds the courseware slides, each a
 * CourseWareEntity.
 */
package com.obnovex.cloudplayer.corelibrary.entity;

import java.util.List;

public class CourseEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CourseWareEntity> titleList;

        public List<CourseWareEntity> getTitleList() {
            return titleList;
        }
    }
}
