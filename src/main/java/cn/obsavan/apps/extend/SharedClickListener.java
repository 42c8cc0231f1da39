package cn.obsavan.apps.extend;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.IfElseChainView;
import cn.obsavan.apps.extend.mk.MKView;
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QrTabMianBan;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.page.settings.FvUserDataView;
import cn.obsavan.theme.mfp.nav.MfpNavView;

import com.tugoubutu.liulanqi.R;

/**
 * One listener class serves several views, and type picks the branch in onClick.
 */
public final class SharedClickListener implements View.OnClickListener {
    public static final SharedClickListener DEBUG_VIEW;
    public static final SharedClickListener MK_VIEW;
    public static final SharedClickListener NAV_VIEW;
    public static final SharedClickListener SELECT_DIALOG;
    public static final SharedClickListener TAB_LAYOUT_HELP;
    public static final SharedClickListener USER_DATA_VIEW;
    public final int type;

    static {
        // This mapping must match the switch in onClick: 0 debug view, 1 select dialog, 2 MK view,
        // 3 tab help, 4 user data, 5 nav view.
        SharedClickListener sharedClickListener = new SharedClickListener(0);
        DEBUG_VIEW = sharedClickListener;
        SharedClickListener sharedClickListener2 = new SharedClickListener(1);
        SELECT_DIALOG = sharedClickListener2;
        SharedClickListener sharedClickListener3 = new SharedClickListener(2);
        MK_VIEW = sharedClickListener3;
        SharedClickListener sharedClickListener4 = new SharedClickListener(3);
        TAB_LAYOUT_HELP = sharedClickListener4;
        SharedClickListener sharedClickListener5 = new SharedClickListener(4);
        USER_DATA_VIEW = sharedClickListener5;
        SharedClickListener sharedClickListener6 = new SharedClickListener(5);
        NAV_VIEW = sharedClickListener6;
    }

    public SharedClickListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                int debugMode = E3DebugView.DEFAULT_MODE;
                return;
            case 1:
                int dialogId = IfElseChainView.DEFAULT_ID;
                return;
            case 2:
                MKView.onFirstClick(view);
                return;
            case 3:
                QrTabMianBan tabMianBan = QrTabMianBan.INSTANCE;
                // Shows the tab-layout help text. The clicked view is not used.
                DiaUtils.showMessage(App.companion.getString(R.string.help_tablayout_child_view));
                return;
            case 4:
                int userDataMode = FvUserDataView.DEFAULT_MODE;
                return;
            // Type 5 and any unknown type reach this branch.
            default:
                MfpNavView.onAdSignClick(view);
                return;
        }
    }
}
