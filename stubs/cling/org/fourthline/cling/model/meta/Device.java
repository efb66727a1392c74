// Replacement for the Cling UPnP library (org.fourthline.cling): a found UPnP device, read from its
// description. Cling's generic Device/RemoteDevice/Service tree is reduced to the UDN, the details and
// the control URL of each service type.
package org.fourthline.cling.model.meta;

import java.net.URL;
import java.util.Map;

public class Device {

    private final String udn;
    private final DeviceDetails details;
    private final Map<String, URL> controlUrls;

    public Device(String udn, DeviceDetails details, Map<String, URL> controlUrls) {
        this.udn = udn;
        this.details = details;
        this.controlUrls = controlUrls;
    }

    public String getUdn() {
        return udn;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    /** The control URL of a service type such as urn:schemas-upnp-org:service:AVTransport:1, or null. */
    public URL getControlURL(String serviceType) {
        return controlUrls.get(serviceType);
    }
}
