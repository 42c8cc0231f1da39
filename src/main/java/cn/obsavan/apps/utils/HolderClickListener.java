/*
 * Handles a click on a button inside a TouchDismissDialog by passing the dialog and the clicked
 * view to one of two handlers, picked by type.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.utils.UDialog;

public final class HolderClickListener implements View.OnClickListener {
    public final int type;
    public final UDialog.TouchDismissDialog holder;

    public HolderClickListener(UDialog.TouchDismissDialog touchDismissDialog, int type) {
        this.type = type;
        this.holder = touchDismissDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        UDialog.TouchDismissDialog touchDismissDialog = this.holder;
        // Only type 0 goes to DiaUtils$mult$1$1.dismissDialog; all other values go to the Widget
        // handler.
        switch (type) {
            case 0:
                DiaUtils$mult$1$1.dismissDialog(touchDismissDialog, view);
                return;
            default:
                Widget$showUaSetupDialog2$1$3.dismissDialogClick(touchDismissDialog, view);
                return;
        }
    }
}
