/*
 * Click listener for a UDialog.TouchDismissDialog: classId 0 forwards the dialog and clicked view
 * to DataUtils$selBookmarkFolder$1$4.onCancelClick, and any other id to
 * DiaUtils$sel_tag$1$1.dismissOnClick.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.utils.UDialog;

public final class UDialogClickListener implements View.OnClickListener {
    public final int classId;
    public final UDialog.TouchDismissDialog dialog;

    public UDialogClickListener(UDialog.TouchDismissDialog touchDismissDialog, int i) {
        this.classId = i;
        this.dialog = touchDismissDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                DataUtils$selBookmarkFolder$1$4.onCancelClick(this.dialog, view);
                return;
            default:
                DiaUtils$sel_tag$1$1.dismissOnClick(this.dialog, view);
                return;
        }
    }
}
