/*
 * Runnable that sets the visibility of the controller's progress views: with hideProgress true it
 * hides both the divider progress view and the progress bar; with false it shows only the divider
 * view.
 */
package cn.obsavan.dkplayer;

import android.view.View;


public final class ProgressVisibilityRunnable implements Runnable {
    public final boolean hideProgress;
    public final DkController controller;

    public ProgressVisibilityRunnable(boolean hideProgress, DkController controller) {
        this.hideProgress = hideProgress;
        this.controller = controller;
    }

    @Override
    public final void run() {
        boolean hide = this.hideProgress;
        DkController owner = this.controller;
        if (hide) {
            owner.getDivProgress().setVisibility(View.GONE);
            owner.getProgressBar().setVisibility(View.GONE);
        } else {
            // The progress bar is left as it was here, so a bar hidden by an earlier run stays
            // hidden.
            owner.getDivProgress().setVisibility(View.VISIBLE);
        }
    }
}
