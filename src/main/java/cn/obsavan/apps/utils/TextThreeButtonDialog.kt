/*
 * Shows a plain-text dialog with up to three buttons and reports the pressed one to the listener
 * as 0, 1 or 2.
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * 提示疑问对化框(可添加3个按钮)
 **/

class TextThreeButtonDialog(
    private val name: String,
    private val text: String,
    private val bt0: String?,
    private val bt1 : String?,
    private val bt2 : String?,
    private val listener: (Int) -> Unit
): (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        val alertDialogBuilder = AlertDialog.Builder(it)
        // An empty name leaves the dialog without a title.
        if (name.isNotEmpty()){
            alertDialogBuilder.setTitle(name)
        }
        alertDialogBuilder.setMessage(text)
        // Indices map positive to 0, negative to 1 and neutral to 2. Unlike the two-button
        // dialogs, all three buttons are set without a null check.
        alertDialogBuilder.setPositiveButton(bt0) { _, _ -> listener.invoke(0) }
        alertDialogBuilder.setNegativeButton(bt1) { _, _ -> listener.invoke(1) }
        alertDialogBuilder.setNeutralButton(bt2) { _, _ -> listener.invoke(2) }
        alertDialogBuilder.show()
    }

}
