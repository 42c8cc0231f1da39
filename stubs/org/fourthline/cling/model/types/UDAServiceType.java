/*
 * Stand-in for Cling (org.fourthline.cling, a UPnP stack not served by Maven Central): only the
 * members the DLNA cast dialog (cn.obsavan.page.ivue.dlna.DlnaDialog) uses. There is no network
 * stack behind it: no device is ever discovered and no action is ever sent.
 */
package org.fourthline.cling.model.types;

/** A service type in the schemas-upnp-org namespace, version 1 unless given. */
public class UDAServiceType extends ServiceType {
    public UDAServiceType(String type) {
        this(type, 1);
    }

    public UDAServiceType(String type, int version) {
        super("schemas-upnp-org", type, version);
    }
}
