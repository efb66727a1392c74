// Replacement for the Cling UPnP library (org.fourthline.cling): the devices found so far, by UDN.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized Device getDevice(String udn) {
        return devices.get(udn);
    }

    public synchronized List<Device> getDevices() {
        return new ArrayList<>(devices.values());
    }

    public void addDevice(Device device) {
        synchronized (this) {
            if (devices.containsKey(device.getUdn())) {
                return;
            }
            devices.put(device.getUdn(), device);
        }
        // Listeners run here on the calling thread, before addDevice returns, unlike Cling, which
        // hands each registry notification to its listener executor.
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceAdded(this, device);
        }
    }

    public void removeDevice(Device device) {
        synchronized (this) {
            if (devices.remove(device.getUdn()) == null) {
                return;
            }
        }
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceRemoved(this, device);
        }
    }

    /** Forgets every device; those still answering are found again by the next search. */
    public void removeAllRemoteDevices() {
        for (Device device : getDevices()) {
            removeDevice(device);
        }
    }
}
