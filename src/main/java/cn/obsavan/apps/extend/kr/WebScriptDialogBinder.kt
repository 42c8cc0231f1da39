/*
 * Wires the two buttons of the script dialog. btn0 closes the dialog and returns every script row
 * as newline-terminated text, while btn1 only closes it.
 */
package cn.obsavan.apps.extend.kr

import android.view.View
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.UDialog
import com.tugoubutu.liulanqi.R

/**
 * 主对话框绑定
 */
internal class WebScriptDialogBinder(
    private val root: View,
    private val lv: ListView,
    private val callback: (String) -> Unit
) : (UDialog.TouchDismissDialog) -> Unit {
    override fun invoke(dialog: UDialog.TouchDismissDialog) {
        // The dialog closes before callback runs; rows a.js and b.js give "a.js\nb.js\n", and an
        // empty list gives "".
        root.findViewById<View>(R.id.btn0).setOnClickListener {
            dialog.dismiss()
            var s = ""
            // Every row except the trailing add entry is written with a newline after its
            // name.
            for (item in lv.list.toList().dropLast(1)) item.name.also { s += "$it\n" }
            callback(s)
        }
        // Cancel never calls callback, so the caller keeps its previous value.
        root.findViewById<View>(R.id.btn1).setOnClickListener {
            dialog.dismiss()
        }
    }
}
