// Replacement for the Cling UPnP library (org.fourthline.cling): told when a device comes or goes.
// Called on the control point's thread (or the caller's, for removals).
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

public interface RegistryListener {

    void remoteDeviceAdded(Registry registry, Device device);

    void remoteDeviceRemoved(Registry registry, Device device);
}
