/*
 * On dismissal, clears FLAG_ALT_FOCUSABLE_IM from the held dialog's window. It uses the stored
 * dialog, not the interface argument, so that flag no longer alters how the window interacts with
 * the input method.
 */
package cn.obsavan.toolutils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
