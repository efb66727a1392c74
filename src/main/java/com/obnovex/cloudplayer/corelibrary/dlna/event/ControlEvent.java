package com.obnovex.cloudplayer.corelibrary.dlna.event;

import com.obnovex.cloudplayer.corelibrary.dlna.entity.AVTransportInfo;
import com.obnovex.cloudplayer.corelibrary.dlna.entity.RenderingControlInfo;

/**
 * Posted on the main thread when the renderer's state changes. The part that did not change is null.
 */
public class ControlEvent {

    private final AVTransportInfo avtInfo;
    private final RenderingControlInfo rcInfo;

    public ControlEvent(AVTransportInfo avtInfo, RenderingControlInfo rcInfo) {
        this.avtInfo = avtInfo;
        this.rcInfo = rcInfo;
    }

    public AVTransportInfo getAvtInfo() {
        return avtInfo;
    }

    public RenderingControlInfo getRcInfo() {
        return rcInfo;
    }
}
