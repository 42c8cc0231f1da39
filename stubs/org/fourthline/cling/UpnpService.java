/*
 * Stand-in for Cling (org.fourthline.cling, a UPnP stack not served by Maven Central): only the
 * members the DLNA cast dialog (cn.obsavan.page.ivue.dlna.DlnaDialog) uses. There is no network
 * stack behind it: no device is ever discovered and no action is ever sent.
 */
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;

public interface UpnpService {
    ControlPoint getControlPoint();
}
