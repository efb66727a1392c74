package com.obnovex.cloudplayer.corelibrary.entity;

/**
 * Promotion shown over the player: data.type "1" is an image ad, "2" a text ad.
 */
public class ADEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String type;
        private String picUrl;
        private String content;
        private String url;

        public String getType() {
            return type;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
