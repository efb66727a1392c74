/*
 * Gson target for one asset's playback data. VideoData carries the default play URL, a list of
 * clarities with their own URLs, and the encryption status. While playing, the app writes the
 * history, current and total positions into the same object. VideoExam has no fields.
 */
package com.obnovex.cloudplayer.corelibrary.entity;

import java.util.List;

public class VideoInfoEntity {

    private VideoData data;

    public VideoData getData() {
        return data;
    }

    /**
     * Media of one asset. historyPosition (s), currentPosition and totalDuration (ms) are set
     * by the app while playing.
     */
    public static class VideoData {
        private String id;
        private String assetId;
        private String videoTitle;
        // URL of the default clarity
        private String playUrl;
        /**
         * Each entry pairs a definition with its URL. playUrl is kept outside this list.
         */
        private List<ClarityBean> clarityList;
        private EncryptInfo encryptInfo;
        /**
         * Seconds, while currentPosition and totalDuration are milliseconds; convert before
         * comparing them.
         */
        private long historyPosition;
        private long currentPosition;
        private long totalDuration;

        public String getId() {
            return id;
        }

        public String getAssetId() {
            return assetId;
        }

        public String getVideoTitle() {
            return videoTitle;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public List<ClarityBean> getClarityList() {
            return clarityList;
        }

        public EncryptInfo getEncryptInfo() {
            return encryptInfo;
        }

        public long getHistoryPosition() {
            return historyPosition;
        }

        public void setHistoryPosition(long historyPosition) {
            this.historyPosition = historyPosition;
        }

        public long getCurrentPosition() {
            return currentPosition;
        }

        public void setCurrentPosition(long currentPosition) {
            this.currentPosition = currentPosition;
        }

        public long getTotalDuration() {
            return totalDuration;
        }

        public void setTotalDuration(long totalDuration) {
            this.totalDuration = totalDuration;
        }
    }

    public static class ClarityBean {
        // height of the picture, e.g. "720"
        private String definition;
        private String url;

        public String getDefinition() {
            return definition;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Holds only the status string; compare it with "1" as text.
     */
    public static class EncryptInfo {
        // "1" means encrypted
        private String encryptStatus;

        public String getEncryptStatus() {
            return encryptStatus;
        }
    }

    /**
     * Empty, so Gson reads nothing into it.
     */
    public static class VideoExam {
    }
}
