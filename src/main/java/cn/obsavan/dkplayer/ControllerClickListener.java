package cn.obsavan.dkplayer;

import android.view.View;

import com.bumptech.glide.load.engine.n_2;

import control.BaseController;
import control.VideoController;
import wrapper.PlayerControl;

/**
 * One click handler shared by two buttons. Type 0 goes back through the controller. Any other type
 * flips the current lock state on the video controller.
 */
public final class ControllerClickListener implements View.OnClickListener {
    public final int type;
    public final DkController controller;

    public ControllerClickListener(DkController controller, int i) {
        this.type = i;
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                DkController owner = this.controller;
                n_2.i(owner, "this$0");
                owner.onBackPressed();
                return;
            default:
                BaseController base = this.controller;
                n_2.i(base, "this$0");
                // The controller is cast to VideoController, so that branch throws
                // ClassCastException if the wrapper holds another kind of controller.
                PlayerControl playerControl = base.controlWrapper;
                // toggle the lock state of the video controller
                boolean locked = !((VideoController) playerControl.controller).isLocked();
                ((VideoController) playerControl.controller).setLocked(locked);
                return;
        }
    }
}
