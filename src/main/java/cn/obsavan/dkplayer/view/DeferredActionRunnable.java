package cn.obsavan.dkplayer.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bumptech.glide.load.engine.n_2;
import com.google.android.exoplayer2.util.Util;

import decoder.HandlerLock;

/**
 * One runnable for several deferred actions, chosen by type. target and argument are cast for that
 * type, so mismatched objects make run() throw ClassCastException.
 */
public final class DeferredActionRunnable implements Runnable {

    public DeferredActionRunnable(Object object, Object param, int id) {
        type=id;
        this.target=object;
        this.argument=param;
    }

    public final int type;
    public final Object target;
    public final Object argument;

    @Override
    public final void run() {
        switch (type) {
            // Type 0: target is a SetupView and argument is the String put into its info text.
            case 0:
            {
                SetupView setupView = (SetupView) target;
                String str = (String) argument;
                int i = SetupView.FLAG;
                n_2.i(setupView, "this$0");
                n_2.i(str, "$str");
                setupView.infoText.setText(str);
            }
            break;
            // Type 1: focus is requested before the keyboard is shown, because the keyboard
            // attaches to the focused view. Flag 1 is SHOW_IMPLICIT.
            case 1:
            {
                View view = (View) target;
                Context context = (Context) argument;
                view.requestFocus();
                view.requestFocusFromTouch();
                Object systemService = context.getSystemService("input_method");
                ((InputMethodManager) systemService).showSoftInput(view, 1);
            }
            break;
            case 2:
            {
                com.google.android.exoplayer2.audio.b_2.a_2 dispatcher = (com.google.android.exoplayer2.audio.b_2.a_2) target;
                HandlerLock callback = (HandlerLock) argument;
                Util.castNonNull(dispatcher.b).q(callback);
            }
            break;
            // Every type other than 0, 1 and 2 lands here, so its target and argument must fit
            // these casts.
            default:
            {
                com.google.android.exoplayer2.drm.c_2.a_2 eventData = (com.google.android.exoplayer2.drm.c_2.a_2) target;
                com.google.android.exoplayer2.drm.c_2 drmTarget = (com.google.android.exoplayer2.drm.c_2) argument;
                drmTarget.H(eventData.a, eventData.b);
            }
            break;
        }
    }
}
