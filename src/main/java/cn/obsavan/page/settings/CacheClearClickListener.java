/*
 * Routes a cancel click from a cache-clear dialog to the handler of the page that opened it,
 * chosen by the type given at construction.
 */
package cn.obsavan.page.settings;

import android.app.Dialog;
import android.view.View;

public final class CacheClearClickListener implements View.OnClickListener {
    // 0: UI settings page, otherwise the setup page
    public final int type;
    public final Dialog dialog;

    public CacheClearClickListener(Dialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                cn.obsavan.page.fv.CacheClearDialogSetup.Companion.dismissDialog(this.dialog, view);
                return;
            // Every type other than 0 takes this branch, not only 1.
            default:
                CacheClearDialogAction.onCancelClick(this.dialog, view);
                return;
        }
    }
}
