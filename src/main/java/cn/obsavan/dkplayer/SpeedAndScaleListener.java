/*
 * Receives setup-panel choices for a DkController, and each choice first hides the controller's
 * panels. A chosen speed is saved as a string under the 倍速 key in the conf_player preferences,
 * applied to the ControlWrapper if there is one, and reported to the controller's callback
 * listener; a chosen scale type is passed straight to the player view.
 */
package cn.obsavan.dkplayer;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obsavan.dkplayer.view.SetupView;

import com.blankj.utilcode.util.Utils;

import xyz.doikki.videoplayer.controller.ControlWrapper;

public final class SpeedAndScaleListener implements SetupView.OnSetupListener {
    public final DkController controller;

    public SpeedAndScaleListener(DkController controller) {
        this.controller = controller;
    }

    @Override
    public void onDismiss() {
        this.controller.hidePanels();
    }

    @Override
    public void onSpeedSelected(float f) {
        this.controller.hidePanels();
        // Stored as text, so 1.5f is written as "1.5".
        String beforeStr = String.valueOf(f);
        try {
            Context context = Utils.getApp();
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences sp = context.getSharedPreferences("conf_player", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("倍速", beforeStr);
            editor.apply();
        } catch (Exception unused) {
            Context context = Utils.getApp();
            SharedPreferences sp2 = context.getSharedPreferences("conf_player", 0);
            sp2.edit().remove("倍速");
        }
        ControlWrapper playerControl = this.controller.getControlWrapper();
        // The null check lets a speed still be saved and reported when no ControlWrapper is
        // attached.
        if (playerControl != null) {
            playerControl.setSpeed(f);
        }
        this.controller.getCallbackListener().onSpeedChanged(f);
    }

    @Override
    public void onScaleTypeSelected(int i) {
        this.controller.hidePanels();
        this.controller.getDkplayer().setScreenScaleType(i);
    }
}
