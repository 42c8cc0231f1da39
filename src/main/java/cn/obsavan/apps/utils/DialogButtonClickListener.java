/*
 * Dispatches a button click in a dialog to one of two handlers, chosen by the integer type set at
 * construction, and passes along the stored dialog and the clicked view.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

public final class DialogButtonClickListener implements View.OnClickListener {
    // Selects which dialog action this listener runs
    public final int type;
    public final Dialog dialog;

    public DialogButtonClickListener(Dialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        Dialog dialog = this.dialog;
        // Only 0 selects the dismiss handler; any other value, negatives included, runs the cancel
        // handler.
        switch (type) {
            case 0:
                DiaUtils$listBatchSelectEditer$1$4.dismissDialog(dialog, view);
                return;
            default:
                Widget$showCodeEditDialog$1$1.onCancelClick(dialog, view);
                return;
        }
    }
}
