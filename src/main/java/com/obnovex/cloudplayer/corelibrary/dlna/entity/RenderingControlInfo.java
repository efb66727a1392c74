/*
 * Immutable sample filled by ControlManager's poll from GetMute and GetVolume. report compares
 * both fields with the previous sample.
 */
package com.obnovex.cloudplayer.corelibrary.dlna.entity;

/**
 * The renderer's mute flag and volume (0-100).
 */
public class RenderingControlInfo {

    private final boolean isMute;
    private final int volume;

    public RenderingControlInfo(boolean isMute, int volume) {
        this.isMute = isMute;
        this.volume = volume;
    }

    public boolean isMute() {
        return isMute;
    }

    public int getVolume() {
        return volume;
    }
}
