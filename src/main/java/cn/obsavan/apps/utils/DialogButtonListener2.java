/*
 * Routes a DialogInterface button press to one of two handlers by the type given at construction,
 * passing the stored one-argument callback, the dialog and the pressed button index.
 */
package cn.obsavan.apps.utils;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class DialogButtonListener2 implements DialogInterface.OnClickListener {
    public final int type;
    public final Function1 callback;

    public DialogButtonListener2(Function1 oneArgFunction, int type) {
        this.type = type;
        this.callback = oneArgFunction;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Type 0 runs the positive-click handler; every other value runs the negative-click one.
        switch (this.type) {
            case 0:
                DiaUtils$text$3.onPositiveClick(this.callback, dialogInterface, which);
                return;
            default:
                DiaUtils$textHtml$1.onNegativeClick(this.callback, dialogInterface, which);
                return;
        }
    }
}
