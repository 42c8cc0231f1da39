/*
 * Forwards a click and a single untyped target to one of four handlers chosen by type.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import cn.obsavan.utils.UDialog;

public final class MultiDialogClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public MultiDialogClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        Object target = this.target;
        // Type 0 needs a UDialog, type 1 a Dialog, type 2 passes the target uncast, and any other
        // value needs a TouchDismissDialog; a mismatched target throws ClassCastException at the
        // cast.
        switch (type) {
            case 0:
                DiaUtils$miniList$1.dismissDialog((UDialog) target, view);
                return;
            case 1:
                ExtendUtils$installWebScript$1$1$2$1.cancelInstall((Dialog) target, view);
                return;
            case 2:
                Widget$showUaSetupDialog$1$4.dismissDialog(target, view);
                return;
            default:
                Widget$3.onCancelClick((UDialog.TouchDismissDialog) target, view);
                return;
        }
    }
}
