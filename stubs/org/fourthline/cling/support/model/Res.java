/*
 * Stand-in for Cling (org.fourthline.cling, a UPnP stack not served by Maven Central): only the
 * members the DLNA cast dialog (cn.obsavan.page.ivue.dlna.DlnaDialog) uses. There is no network
 * stack behind it: no device is ever discovered and no action is ever sent.
 */
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

/** One resource of a DIDL item: its address (value), protocolInfo, size, resolution and duration. */
public class Res {
    private ProtocolInfo protocolInfo;
    private Long size;
    private String value;
    private String resolution;
    private String duration;

    public Res(MimeType httpGetMimeType, Long size, String value) {
        this.protocolInfo = new ProtocolInfo(httpGetMimeType);
        this.size = size;
        this.value = value;
    }

    public ProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }

    public Long getSize() {
        return size;
    }

    public String getValue() {
        return value;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
