/*
 * Plain-text version of the two-button confirm dialog. The message is not parsed as HTML, the
 * title is optional, and the listener receives 0 for the positive button or 1 for the negative
 * one.
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * 普通确定取消
 **/

class TextAlertDialog(
    private val name: String?,
    private val text: String,
    private val bt0: String?,
    private val bt1 : String?,
    private val listener: (Int) -> Unit
): (AppCompatActivity) -> Unit {
    override fun invoke(aty: AppCompatActivity) {
        val alertDialogBuilder = AlertDialog.Builder(aty)
        if (name!=null){
            alertDialogBuilder.setTitle(name)
        }
        alertDialogBuilder.setMessage(text)
        alertDialogBuilder.setPositiveButton(bt0) { _, _ -> listener.invoke(0) }
        // A null bt1 leaves out the negative button, so only 0 can be reported.
        if (bt1!=null){
            alertDialogBuilder.setNegativeButton(bt1) { _, _ -> listener.invoke(1) }
        }
        alertDialogBuilder.show()
    }
}
