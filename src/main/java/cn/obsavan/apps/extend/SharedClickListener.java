/*
 * One click listener class whose shared instances pick their action by the type code. Type 3 shows
 * the tab-layout help string in a message dialog, and every other code hands the clicked view to
 * MfpNavView.onAdSignClick.
 */
package cn.obsavan.apps.extend;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.theme.mfp.nav.MfpNavView;

import com.tugoubutu.liulanqi.R;

public final class SharedClickListener implements View.OnClickListener {
    public static final SharedClickListener NAV_VIEW;
    public static final SharedClickListener TAB_LAYOUT_HELP;
    public final int type;

    static {
        // This mapping must match the switch in onClick: 3 tab help, 5 nav view.
        SharedClickListener sharedClickListener4 = new SharedClickListener(3);
        TAB_LAYOUT_HELP = sharedClickListener4;
        SharedClickListener sharedClickListener6 = new SharedClickListener(5);
        NAV_VIEW = sharedClickListener6;
    }

    public SharedClickListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 3:
                DiaUtils.showMessage(App.companion.getString(R.string.help_tablayout_child_view));
                return;
            // Any code other than 3 lands here, including 5 and any code passed to the public
            // constructor.
            default:
                MfpNavView.onAdSignClick(view);
                return;
        }
    }
}
