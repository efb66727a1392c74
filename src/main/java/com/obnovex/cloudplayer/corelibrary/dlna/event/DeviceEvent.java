package com.obnovex.cloudplayer.corelibrary.dlna.event;

/**
 * Posted on the main thread when the list of found devices changes.
 */
public class DeviceEvent {
}
