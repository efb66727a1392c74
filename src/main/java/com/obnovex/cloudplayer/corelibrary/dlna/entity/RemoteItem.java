package com.obnovex.cloudplayer.corelibrary.dlna.entity;

/**
 * The video to cast: its title and the URL the renderer loads.
 */
public class RemoteItem {

    private final String title;
    private final String url;

    public RemoteItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
