/*
 * Holds one video of a package as read from JSON, plus a select flag for marking an entry in a
 * list.
 */
package com.obnovex.cloudplayer.corelibrary.entity;

import java.io.Serializable;

/**
 * One entry of a video package list.
 */
public class VideoEntity implements Serializable {

    private String assetId;
    private String videoTitle;
    private String videoPicUrl;
    private String pv;
    private String uv;
    /**
     * Kept as the string the server sends and never parsed to a number here.
     */
    private String durationTime;
    private boolean select;

    public String getAssetId() {
        return assetId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoPicUrl() {
        return videoPicUrl;
    }

    public String getPv() {
        return pv;
    }

    public String getUv() {
        return uv;
    }

    public String getDurationTime() {
        return durationTime;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Only select changes after parsing; pv and uv stay the strings the server sent.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
