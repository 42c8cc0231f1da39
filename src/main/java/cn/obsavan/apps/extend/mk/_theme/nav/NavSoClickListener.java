/*
 * Routes a click to one of three static handlers, chosen by the code fixed at construction; the
 * shared instances use codes 0, 1 and 2.
 */
package cn.obsavan.apps.extend.mk._theme.nav;

import android.view.View;

import cn.obsavan.theme.def.so1.FpSoA;
import cn.obsavan.theme.mfp.nav.MfpNavView;

public final class NavSoClickListener implements View.OnClickListener {
    public static final NavSoClickListener ACTION_QV = new NavSoClickListener(/* index= */ 0);
    public static final NavSoClickListener ACTION_FP_A = new NavSoClickListener(/* index= */ 1);
    public static final NavSoClickListener ACTION_MFP = new NavSoClickListener(/* index= */ 2);
    
    public final int action;
    
    public NavSoClickListener(int action) {
        this.action = action;
    }
    
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                QvNav.onSearchClicked(view);
                break;
            case 1:
                FpSoA.onViewClick(view);
                break;
            // Any code other than 0 or 1 goes to MfpNavView.onRefreshClick.
            default:
                MfpNavView.onRefreshClick(view);
                break;
        }
    }
}
