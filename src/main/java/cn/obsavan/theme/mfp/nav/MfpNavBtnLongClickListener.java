/*
 * Long-pressing the button passes its funId to FunUtils.open. The press is reported as consumed
 * only when funId is nonzero, though open is called either way.
 */
package cn.obsavan.theme.mfp.nav;

import android.view.View;

import cn.obsavan.apps.utils.FunUtils;

public final class MfpNavBtnLongClickListener implements View.OnLongClickListener {
    public final MfpNavBtn button;

    public MfpNavBtnLongClickListener(MfpNavBtn button) {
        this.button = button;
    }

    @Override
    public final boolean onLongClick(View v) {
        MfpNavBtn navBtn = this.button;
        FunUtils.INSTANCE.open(navBtn.funId);
        return navBtn.funId != 0;
    }
}
