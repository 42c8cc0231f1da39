/*
 * Stand-in for the app's UPnP device registry, which sits on Cling (org.fourthline.cling, not
 * served by Maven Central; see the Cling stand-in in stubs/org/fourthline). A UPnP stack would
 * outgrow the one dialog that uses it, so there is no network service here: a search finds no
 * device and ends after the search window, telling the listener as the real registry does.
 */
package cn.obsavan.page.ivue.dlna;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.model.meta.Device;

public final class DeviceRegistry {
    /** How long a search runs before onSearchEnd, in milliseconds. */
    public static final long SEARCH_TIME = 3000;

    private static DeviceRegistry instance;

    /** Hears the end of each search started by refresh(). */
    public interface DeviceListener {
        void onSearchEnd();
    }

    private final Context context;
    private final List<Device> devices = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UpnpService upnpService;
    private DeviceListener listener;

    private DeviceRegistry(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceRegistry getInstance(Context context) {
        if (instance == null) instance = new DeviceRegistry(context);
        return instance;
    }

    public static DeviceRegistry from(Context context) {
        return getInstance(context);
    }

    /** The devices found by the last search. */
    public List<Device> getDevices() {
        return devices;
    }

    /** The running UPnP service, null while none is bound (always, in this stand-in). */
    public UpnpService getUpnpService() {
        return upnpService;
    }

    public DeviceListener getListener() {
        return listener;
    }

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    /** Forgets the devices found before and searches again; the listener hears the end. */
    public void refresh() {
        devices.clear();
        if (upnpService != null) upnpService.getControlPoint().search();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            DeviceListener l = listener;
            if (l != null) l.onSearchEnd();
        }, SEARCH_TIME);
    }
}
