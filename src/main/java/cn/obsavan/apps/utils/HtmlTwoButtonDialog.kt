/*
 * Builds and shows a confirm dialog with an HTML-rendered message when invoked with an activity,
 * and reports the pressed button to the listener by index.
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog
import android.text.Html
import androidx.appcompat.app.AppCompatActivity

/**
 * 简单普通的Html双按钮确认 由确定和取消组成
 **/

class HtmlTwoButtonDialog(
    private val name: String?,
    private val text: String,
    private val bt0: String?,
    private val bt1 : String?,
    private val listener: (Int) -> Unit
): (AppCompatActivity) -> Unit {
    override fun invoke(aty: AppCompatActivity) {
        val alertDialogBuilder = AlertDialog.Builder(aty)
        // The title is only set when a name is given.
        if (name!=null){
            alertDialogBuilder.setTitle(name)
        }
        alertDialogBuilder.setMessage(Html.fromHtml(text))
        // The positive button reports 0 and the negative button reports 1.
        alertDialogBuilder.setPositiveButton(bt0) { _, _ -> listener.invoke(0) }
        // When bt1 is null no negative button is added, so the listener can only receive 0.
        if (bt1!=null){
            alertDialogBuilder.setNegativeButton(bt1) { _, _ -> listener.invoke(1) }
        }
        alertDialogBuilder.show()
    }
}
