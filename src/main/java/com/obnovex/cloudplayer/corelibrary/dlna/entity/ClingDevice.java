package com.obnovex.cloudplayer.corelibrary.dlna.entity;

import org.fourthline.cling.model.meta.Device;

/**
 * A found media renderer and whether it is ticked in the device list.
 */
public class ClingDevice {

    private final Device device;
    private boolean isSelected;

    public ClingDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
