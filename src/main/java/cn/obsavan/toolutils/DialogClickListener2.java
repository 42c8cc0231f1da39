/*
 * Dialog button listener that keeps a callback and a kind code and, on each click, hands the
 * callback, dialog and button index to one of two handlers picked by that code.
 */
package cn.obsavan.toolutils;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class DialogClickListener2 implements android.content.DialogInterface.OnClickListener {
    public final int kind;  //0:text()

    public final Function1 callback;
    public DialogClickListener2(final Function1 callback,final int kind) {
        this.kind=kind;
        this.callback = callback;
    }
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // Only kind 0 goes to the text handler; any other value, negatives included, goes to
        // textHtml.
        switch (this.kind) {
            case 0:
                DiaUtils$text$3.b(this.callback, dialogInterface, n);
                return;
            default:
                DiaUtils$textHtml$1.a(this.callback, dialogInterface, n);
                return;
        }
    }
}
