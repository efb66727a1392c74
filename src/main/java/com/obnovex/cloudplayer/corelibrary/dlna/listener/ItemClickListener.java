/*
 * Callback that receives the position and object of an item acted on.
 */
package com.obnovex.cloudplayer.corelibrary.dlna.listener;

public interface ItemClickListener {

    void onItemAction(int position, Object object);
}
