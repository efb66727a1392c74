package com.obnovex.cloudplayer.corelibrary.dlna.entity;

/**
 * The renderer's transport state (TRANSITIONING, PLAYING, PAUSED_PLAYBACK, STOPPED...) and its
 * position as "HH:MM:SS".
 */
public class AVTransportInfo {

    private final String state;
    private final String timePosition;

    public AVTransportInfo(String state, String timePosition) {
        this.state = state;
        this.timePosition = timePosition;
    }

    public String getState() {
        return state;
    }

    public String getTimePosition() {
        return timePosition;
    }
}
