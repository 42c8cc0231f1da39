/*
 * Shows a view in a plain AlertDialog and installs DialogDismissListener on it. It then passes the
 * dialog and activity to listener so button handlers can be attached.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

internal class NewViewInit(val v: View, val listener: (dia: Dialog, act: Activity) -> Unit) :
    (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        val dia = AlertDialog.Builder(it)
            .create()
        dia.show()
        dia.setContentView(v)
        val m = it.windowManager.defaultDisplay
        dia.setOnDismissListener(DialogDismissListener(dia))

        // Clearing this flag lets text fields in the custom view bring up the soft keyboard.
        dia.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        listener.invoke(dia, it)
    }
}
