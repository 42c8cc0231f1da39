/*
 * Stand-in for Cling (org.fourthline.cling, a UPnP stack not served by Maven Central): only the
 * members the DLNA cast dialog (cn.obsavan.page.ivue.dlna.DlnaDialog) uses. There is no network
 * stack behind it: no device is ever discovered and no action is ever sent.
 */
package org.fourthline.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.types.ServiceType;

public class Device<DI, D extends Device, S extends Service> {
    private final DeviceDetails details;
    private final List<S> services = new ArrayList<>();

    public Device(DeviceDetails details) {
        this.details = details;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public List<S> getServices() {
        return services;
    }

    /** The first service of the given type, or null. */
    public S findService(ServiceType type) {
        for (S s : services) {
            if (s.getServiceType().equals(type)) return s;
        }
        return null;
    }
}
