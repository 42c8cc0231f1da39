/*
 * Stand-in for Cling (org.fourthline.cling, a UPnP stack not served by Maven Central): only the
 * members the DLNA cast dialog (cn.obsavan.page.ivue.dlna.DlnaDialog) uses. There is no network
 * stack behind it: no device is ever discovered and no action is ever sent.
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.meta.Service;

/**
 * One action to invoke on a device's service. run() is what a control point calls; with no UPnP
 * stack it reports failure.
 */
public abstract class ActionCallback implements Runnable {
    protected final Service service;
    protected final String actionName;

    protected ActionCallback(Service service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public Service getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }

    @Override
    public void run() {
        failure("UPnP is not available: " + actionName);
    }

    public abstract void success();

    public abstract void failure(String defaultMsg);
}
