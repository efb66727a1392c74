package com.obnovex.cloudplayer.corelibrary.dlna.callback;

/**
 * Result of one cast action, called on the main thread.
 */
public interface ControlCallback {

    void onSuccess();

    /** code is the UPnP error code, the HTTP status, or -1 when the renderer could not be reached. */
    void onError(int code, String msg);
}
