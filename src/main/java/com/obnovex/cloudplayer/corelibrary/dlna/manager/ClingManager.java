package com.obnovex.cloudplayer.corelibrary.dlna.manager;

import com.obnovex.cloudplayer.corelibrary.dlna.entity.RemoteItem;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

/**
 * Runs the UPnP control point that finds media renderers, and holds the item the player casts.
 */
public class ClingManager {

    private static ClingManager INSTANCE;

    private final Registry registry = new Registry() {
        // The device dialog's refresh empties the registry: search again at once.
        @Override
        public void removeAllRemoteDevices() {
            super.removeAllRemoteDevices();
            ControlPoint cp = getControlPoint();
            if (cp != null) {
                cp.search();
            }
        }
    };
    private ControlPoint controlPoint;
    private RemoteItem remoteItem;

    public static synchronized ClingManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ClingManager();
        }
        return INSTANCE;
    }

    /** Starts the control point and its search; found renderers go to DeviceManager. */
    public synchronized void startClingService() {
        registry.addListener(DeviceManager.getInstance());
        if (controlPoint == null) {
            controlPoint = new ControlPoint(registry);
        }
        controlPoint.search();
    }

    public synchronized void stopClingService() {
        if (controlPoint != null) {
            controlPoint.shutdown();
            controlPoint = null;
        }
        // As Cling's shutdown: the next start finds the renderers (and their addresses) anew.
        registry.removeAllRemoteDevices();
    }

    /** The running control point, or null while stopped. */
    public synchronized ControlPoint getControlPoint() {
        return controlPoint;
    }

    public Registry getRegistry() {
        return registry;
    }

    public RemoteItem getRemoteItem() {
        return remoteItem;
    }

    public void setRemoteItem(RemoteItem item) {
        remoteItem = item;
    }
}
