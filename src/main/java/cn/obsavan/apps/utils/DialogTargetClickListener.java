package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import g.ActivityContext;

import ua.BinaryAction;

/**
 * The constructor's argument order sets type: (Dialog, BinaryAction) gives 1 and (ActivityContext,
 * Dialog) gives 0. The class of target must match the cast in onClick.
 */
public final class DialogTargetClickListener implements View.OnClickListener {
    public final int type;
    public final Dialog dialog;
    public final Object target;

    public DialogTargetClickListener(Dialog dialog, BinaryAction binaryAction) {
        this.type = 1;
        this.dialog = dialog;
        this.target = binaryAction;
    }

    public DialogTargetClickListener(ActivityContext activityContext, Dialog dialog) {
        this.type = 0;
        this.target = activityContext;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        Object target = this.target;
        Dialog dialog = this.dialog;
        switch (type) {
            case 0:
                DiaUtils$put$2$1.closeDialogOnClick((ActivityContext) target, dialog, view);
                return;
            default:
                // Any type other than 0 treats target as the BinaryAction.
                ExtendUtils$installCheck$1$1.cancelInstall(dialog, (BinaryAction) target, view);
                return;
        }
    }
}
