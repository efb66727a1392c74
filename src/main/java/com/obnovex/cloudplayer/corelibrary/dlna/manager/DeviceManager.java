/*
 * Tracks the media renderers found, for the cast UI. Cling registry callbacks are posted to the
 * main looper, where the list is edited and a DeviceEvent announces each change. The chosen
 * renderer is held apart from the list; callers set it, and ControlManager reads it for each
 * action and each poll.
 */
package com.obnovex.cloudplayer.corelibrary.dlna.manager;

import android.os.Handler;
import android.os.Looper;

import com.obnovex.cloudplayer.corelibrary.dlna.entity.ClingDevice;
import com.obnovex.cloudplayer.corelibrary.dlna.event.DeviceEvent;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The found media renderers and the chosen one. The list changes on the main thread only, and each
 * change posts a DeviceEvent.
 */
public class DeviceManager implements RegistryListener {

    private static DeviceManager INSTANCE;

    private final List<ClingDevice> clingDeviceList = new ArrayList<>();
    /**
     * Independent of the list: removing a device from the list leaves this reference unchanged.
     */
    private ClingDevice currClingDevice;

    public static synchronized DeviceManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DeviceManager();
        }
        return INSTANCE;
    }

    public List<ClingDevice> getClingDeviceList() {
        return clingDeviceList;
    }

    public ClingDevice getCurrClingDevice() {
        return currClingDevice;
    }

    public void setCurrClingDevice(ClingDevice device) {
        currClingDevice = device;
    }

    @Override
    public void remoteDeviceAdded(Registry registry, final Device device) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Found again before its removal came through: the new entry (and address) replaces it.
                int i = indexOf(device);
                if (i < 0) {
                    clingDeviceList.add(new ClingDevice(device));
                } else {
                    // The new ClingDevice starts unticked, so an entry that is replaced loses its
                    // selection.
                    clingDeviceList.set(i, new ClingDevice(device));
                }
                EventBus.getDefault().post(new DeviceEvent());
            }
        });
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, final Device device) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int i = indexOf(device);
                if (i >= 0) {
                    clingDeviceList.remove(i);
                }
                // Posted even when the device was not in the list.
                EventBus.getDefault().post(new DeviceEvent());
            }
        });
    }

    private int indexOf(Device device) {
        for (int i = 0; i < clingDeviceList.size(); i++) {
            // Matches by UDN, not by object identity, so a re-announced device arriving as a new
            // Device object still finds its entry.
            if (clingDeviceList.get(i).getDevice().getUdn().equals(device.getUdn())) {
                return i;
            }
        }
        return -1;
    }
}
