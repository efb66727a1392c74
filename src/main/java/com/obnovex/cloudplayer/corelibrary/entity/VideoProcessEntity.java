/*
 * Answer holding the saved playback history of an asset: an endTime in seconds and the asset id.
 */
package com.obnovex.cloudplayer.corelibrary.entity;

public class VideoProcessEntity {

    private VideoHistory data;

    public VideoHistory getData() {
        return data;
    }

    public static class VideoHistory {
        // s; 0 means no history
        private long endTime;
        /**
         * Spelled assestId; Gson maps it to the JSON key with that same spelling.
         */
        private String assestId;

        public long getEndTime() {
            return endTime;
        }

        public String getAssestId() {
            return assestId;
        }
    }
}
