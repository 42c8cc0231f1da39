/*
 * On dismissal, removes FLAG_ALT_FOCUSABLE_IM from the dialog's window; that flag inverts whether
 * the window interacts with the input method based on its focusability.
 */
package cn.obsavan.apps.utils;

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
