/*
 * Click listener that routes by classId: 0 goes to Widget$showColorTools$1$3.dismissOnCancel and 1
 * to Widget$4.onCancelClick, both with the dialog cast to Dialog. Any other id goes to
 * Widget$showSelList$1$3.dismissDialog and needs a UDialog.TouchDismissDialog, or the cast throws
 * ClassCastException.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import cn.obsavan.utils.UDialog;

public final class DialogButtonListener implements View.OnClickListener {
    public final int classId;
    public final Object dialog;

    public DialogButtonListener(Dialog dialog, int i) {
        this.classId = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                Widget$showColorTools$1$3.dismissOnCancel((Dialog) this.dialog, view);
                return;
            case 1:
                Widget$4.onCancelClick((Dialog) this.dialog, view);
                return;
            default:
                Widget$showSelList$1$3.dismissDialog((UDialog.TouchDismissDialog) this.dialog, view);
                return;
        }
    }
}
