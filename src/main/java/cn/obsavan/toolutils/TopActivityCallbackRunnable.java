package cn.obsavan.toolutils;

import android.app.Activity;

import ua.l_2;

/**
 * The activity is fetched when run() executes, not at construction, so a delayed post gets the
 * activity current at that time.
 */
public final class TopActivityCallbackRunnable implements Runnable {
    public final l_2 $callback;

    public TopActivityCallbackRunnable(l_2 callback) {
        this.$callback = callback;
    }

    @Override
    public final void run() {
        l_2 callback = this.$callback;
        Activity activity = com.blankj.utilcode.util.a_2.a();
        callback.invoke(activity);
    }
}
