/*
 * When run, looks up the current top activity through ActivityUtils and passes it to the stored
 * callback; posting this object defers that lookup until it executes.
 */
package cn.obsavan.toolutils;

import android.app.Activity;

import kotlin.jvm.functions.Function1;

public final class TopActivityCallbackRunnable implements Runnable {
    public final Function1 callback;

    public TopActivityCallbackRunnable(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Activity activity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        callback.invoke(activity);
    }
}
