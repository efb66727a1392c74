/*
 * Wraps the player setting sent by the server; data is a PlayerConfig, the same type that
 * CheckParamsEntity carries. Most fields are read-only Gson values. showDanmu and userNickName
 * have setters, so the app can change them after parsing. Several settings are ints used as
 * switches, like isMarquee. SubtitlesSet chooses between one subtitle and two stacked languages.
 */
package com.obnovex.cloudplayer.corelibrary.entity;

import java.io.Serializable;

public class PlayerConfigEntity {

    private PlayerConfig data;

    public PlayerConfig getData() {
        return data;
    }

    /**
     * Lets a PlayerConfig be stored without parsing, so code can use one wrapper type for every
     * source of the setting.
     */
    public void setData(PlayerConfig data) {
        this.data = data;
    }

    /**
     * Player setting. Passed between activities as an Intent extra, so it and its parts are
     * Serializable.
     */
    public static class PlayerConfig implements Serializable {
        private String lang;
        private int openBarrage;
        private int isSubtitles;
        private SubtitlesSet subtitlesSet;
        /**
         * A boolean, unlike the int switches, and the app switches it through setShowDanmu.
         */
        private boolean showDanmu;
        private String userNickName;
        private String logoUrl;
        private int isShowLogo;
        // 1 shows the marquee text over the video.
        private int isMarquee;
        /**
         * Read together with isMarquee; only the value 1 shows it.
         */
        private String marqueeText;

        public String getLang() {
            return lang;
        }

        public int getOpenBarrage() {
            return openBarrage;
        }

        public int getIsSubtitles() {
            return isSubtitles;
        }

        public SubtitlesSet getSubtitlesSet() {
            return subtitlesSet;
        }

        public boolean isShowDanmu() {
            return showDanmu;
        }

        public void setShowDanmu(boolean showDanmu) {
            this.showDanmu = showDanmu;
        }

        public String getUserNickName() {
            return userNickName;
        }

        /**
         * Lets the app fill in the nickname after the setting has been parsed.
         */
        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public int getIsShowLogo() {
            return isShowLogo;
        }

        public int getIsMarquee() {
            return isMarquee;
        }

        public String getMarqueeText() {
            return marqueeText;
        }
    }

    /**
     * type 1: the default subtitle at the bottom; type 2: language "up" on top, "down" below.
     */
    public static class SubtitlesSet implements Serializable {
        /**
         * Either 1 or 2, as the class comment explains; up and down only matter for type 2.
         */
        private int type;
        private String up;
        private String down;

        public int getType() {
            return type;
        }

        public String getUp() {
            return up;
        }

        public String getDown() {
            return down;
        }
    }
}
