/*
 * Click handler for two controller buttons chosen by the constructor int: type 0 hides the
 * controller's panels and then makes the setup view visible, and any other type calls
 * setScreenDirection(0) on the controller.
 */
package cn.obsavan.dkplayer;

import android.view.View;


public final class SetupClickListener implements View.OnClickListener {
    public final int type;
    public final DkController controller;

    public SetupClickListener(DkController controller, int i) {
        this.type = i;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                DkController owner = this.controller;
                // Panels are hidden before the setup view is made visible, so it is shown after
                // the hide.
                owner.hidePanels();
                owner.getSetupView().setVisibility(View.VISIBLE);
                return;
            default:
                DkController owner2 = this.controller;
                owner2.setScreenDirection(0);
                return;
        }
    }
}
