package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import cn.obsavan.ativitity.ActivityContext;

import kotlin.jvm.functions.Function2;

/**
 * The constructor's argument order sets type: (Dialog, Function2) gives 1 and (ActivityContext,
 * Dialog) gives 0. The class of target must match the cast in onClick.
 */
public final class DialogTargetClickListener implements View.OnClickListener {
    public final int type;
    public final Dialog dialog;
    public final Object target;

    public DialogTargetClickListener(Dialog dialog, Function2 binaryAction) {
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
                // Any type other than 0 treats target as the Function2.
                ExtendUtils$installCheck$1$1.cancelInstall(dialog, (Function2) target, view);
                return;
        }
    }
}
