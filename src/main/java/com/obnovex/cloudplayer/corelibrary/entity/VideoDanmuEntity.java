/*
 * Danmu page answer: data.data lists the comments, each with its text and a playback time in
 * milliseconds.
 */
package com.obnovex.cloudplayer.corelibrary.entity;

import java.util.List;

public class VideoDanmuEntity {

    private PageBean data;

    public PageBean getData() {
        return data;
    }

    public static class PageBean {
        private List<DanmuDataInfo> data;

        public List<DanmuDataInfo> getData() {
            return data;
        }
    }

    /**
     * One comment. Its time is in ms, not in seconds as on slides and points.
     */
    public static class DanmuDataInfo {
        private String content;
        // ms
        private long timePoint;

        public String getContent() {
            return content;
        }

        public long getTimePoint() {
            return timePoint;
        }
    }
}
