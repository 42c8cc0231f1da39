/*
 * Stand-in for Cling (org.fourthline.cling, a UPnP stack not served by Maven Central): only the
 * members the DLNA cast dialog (cn.obsavan.page.ivue.dlna.DlnaDialog) uses. There is no network
 * stack behind it: no device is ever discovered and no action is ever sent.
 */
package org.fourthline.cling.model.types;

public class ServiceType {
    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServiceType)) return false;
        ServiceType t = (ServiceType) o;
        return version == t.version && namespace.equals(t.namespace) && type.equals(t.type);
    }

    @Override
    public int hashCode() {
        return (namespace + type).hashCode() * 31 + version;
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":" + version;
    }
}
