/*
 * Runnable that tints the controller's tiny-window button with the select color when isTiny is
 * true and white otherwise. It then passes the player's current state back into the controller's
 * onPlayerStateChanged so the controller handles that state again.
 */
package cn.obsavan.dkplayer;

import android.content.res.ColorStateList;

import com.tugoubutu.liulanqi.R;

import com.blankj.utilcode.util.ColorUtils;

public final class TinyTintRunnable implements Runnable {
    public final DkController controller;
    public final boolean isTiny;

    public TinyTintRunnable(DkController controller, boolean isTiny) {
        this.controller = controller;
        this.isTiny = isTiny;
    }

    @Override
    public final void run() {
        DkController owner = this.controller;
        boolean tiny = this.isTiny;
        // The tint is applied as a single-color ColorStateList built from the color resource.
        owner.getBtnTiny().setImageTintList(ColorStateList.valueOf(ColorUtils.getColor(!tiny ? R.color.white : R.color.select)));
        owner.onPlayerStateChanged(owner.getDkplayer().getCurrentPlayerState());
    }
}
