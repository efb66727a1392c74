/*
 * Lists the subtitle files of a video: each has a file path, a language and an isDefault flag that
 * marks the default one.
 */
package com.obnovex.cloudplayer.corelibrary.entity;

import java.util.List;

public class VideoSubtitlesEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        // "1" is the default subtitle
        private String isDefault;
        private String filePath;
        private String lang;

        public String getIsDefault() {
            return isDefault;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getLang() {
            return lang;
        }
    }
}
