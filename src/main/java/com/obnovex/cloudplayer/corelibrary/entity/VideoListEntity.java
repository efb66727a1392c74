/*
 * Answer for a video package: data.videoList holds the videos, and data.packageBean holds the
 * package's title and description.
 */
package com.obnovex.cloudplayer.corelibrary.entity;

import java.util.List;

public class VideoListEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Left null by Gson if the answer has no videoList key.
         */
        private List<VideoEntity> videoList;
        /**
         * Gson reads it under the key packageBean, the field name.
         */
        private PackageBean packageBean;

        public List<VideoEntity> getVideoList() {
            return videoList;
        }

        public PackageBean getPackageBean() {
            return packageBean;
        }
    }

    public static class PackageBean {
        private String title;
        private String describe;

        public String getTitle() {
            return title;
        }

        public String getDescribe() {
            return describe;
        }
    }
}
