/*
 * Long-pressing the nav view opens the F0 entry of its current config. With no config set, nothing
 * opens and false is returned, so the press is not consumed.
 */
package cn.obsavan.theme.mfp.nav;

import android.view.View;

import cn.obsavan.apps.utils.FunUtils;

public final class MfpNavViewLongClickListener implements View.OnLongClickListener {
    public final MfpNavView view;

    public MfpNavViewLongClickListener(MfpNavView view) {
        this.view = view;
    }

    @Override
    public final boolean onLongClick(View v) {
        MfpNavView navView = this.view;
        MfpNavConfig navConfig = navView.getNConfigs();
        if (navConfig != null) {
            FunUtils.INSTANCE.open(navConfig.getF0());
            return true;
        }
        return false;
    }
}
