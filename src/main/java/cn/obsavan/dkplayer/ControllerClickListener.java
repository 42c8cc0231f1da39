/*
 * Click handler shared by two controller buttons, told apart by the int given at construction:
 * type 0 passes the click to the controller's onBackPressed, and any other type flips the lock
 * state of the controller's ControlWrapper.
 */
package cn.obsavan.dkplayer;

import android.view.View;


import xyz.doikki.videoplayer.controller.ControlWrapper;

public final class ControllerClickListener implements View.OnClickListener {
    public final int type;
    public final DkController controller;

    public ControllerClickListener(DkController controller, int i) {
        this.type = i;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 is matched explicitly, so every other value falls through to the lock toggle.
        switch (this.type) {
            case 0:
                DkController owner = this.controller;
                owner.onBackPressed();
                return;
            default:
                DkController base = this.controller;
                ControlWrapper playerControl = base.getControlWrapper();
                // toggle the lock state of the video controller
                boolean locked = !playerControl.isLocked();
                playerControl.setLocked(locked);
                return;
        }
    }
}
