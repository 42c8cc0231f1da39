/*
 * Routes a click to one of three static handlers, chosen by the action code fixed at construction;
 * the three shared instances use codes 0, 1 and 2.
 */
package cn.obsavan.apps.extend.mk._theme.nav;

import android.view.View;

import cn.obsavan.page.settings.FvExtendShop;
import cn.obsavan.theme.def.so2.FpSoB;

public final class NavActionClickListener implements View.OnClickListener {
    public static final NavActionClickListener ACTION_QV = new NavActionClickListener(/* action= */ 0);
    public static final NavActionClickListener ACTION_SHOP = new NavActionClickListener(/* action= */ 1);
    public static final NavActionClickListener ACTION_SO = new NavActionClickListener(/* action= */ 2);
    
    public final int action;
    
    public NavActionClickListener(int action) {
        this.action = action;
    }
    
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                QvNav.onAdBlockClicked(view);
                break;
            case 1:
                FvExtendShop.showHelp(view);
                break;
            // Any code other than 0 or 1, not only 2, goes to FpSoB.onViewClick.
            default:
                FpSoB.onViewClick(view);
                break;
        }
    }
}
