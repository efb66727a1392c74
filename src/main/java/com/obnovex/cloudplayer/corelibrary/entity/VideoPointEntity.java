/*
 * Gson target for marked points: data is a list, and each point holds a time in seconds, its text
 * and a URL.
 */
package com.obnovex.cloudplayer.corelibrary.entity;

import java.util.List;

/**
 * Marked points on the progress bar.
 */
public class VideoPointEntity {

    /**
     * The list sits directly under data, not inside a page object.
     */
    private List<PointBean> data;

    public List<PointBean> getData() {
        return data;
    }

    public static class PointBean {
        // s
        private long timePoint;
        private String content;
        private String url;

        public long getTimePoint() {
            return timePoint;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
