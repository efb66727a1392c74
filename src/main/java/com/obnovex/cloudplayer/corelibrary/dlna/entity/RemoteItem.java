package com.obnovex.cloudplayer.corelibrary.dlna.entity;

import org.fourthline.cling.support.model.item.Item;

/**
 * The video to cast: its title and the URL the renderer loads.
 */
public class RemoteItem extends Item {

    public RemoteItem(String title, String url) {
        super(title, url);
    }
}
