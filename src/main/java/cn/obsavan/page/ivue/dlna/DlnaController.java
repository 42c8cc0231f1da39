package cn.obsavan.page.ivue.dlna;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;

/**
 * The DLNA dialog's link to one device: the control point that sends actions, the chosen device,
 * and a main-thread handler whose message codes (what) go to stateListener: 1 no url, 2 url set,
 * 3 paused, -2 setting the url failed, -3 pause failed, -5 and -7 no AVTransport service.
 */
public final class DlnaController {
    public ControlPoint controlPoint;
    public Device device;
    public DlnaStateListener stateListener;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DlnaStateListener l = stateListener;
            if (l != null) l.onStateChanged(msg.what);
        }
    };

    /** Drops state messages still waiting from an earlier action. */
    public void prepare() {
        handler.removeCallbacksAndMessages(null);
    }
}
