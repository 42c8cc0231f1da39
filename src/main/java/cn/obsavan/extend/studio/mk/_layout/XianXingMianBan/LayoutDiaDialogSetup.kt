/*
 * Wires the dialog's two buttons once the dialog and activity are available: btn0 checks and
 * submits the edited list, and btn1 only closes the dialog. Submission requires a value in the
 * first list item, serializes the whole list, and passes the text to callback before dismissing.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import android.app.Activity
import android.app.Dialog
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListConverter
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R

internal class LayoutDiaDialogSetup(
    private val root: View,
    private val lv: EdListView,
    private val callback: (String) -> Unit
) : (Dialog, Activity) -> Unit {

    companion object {
        fun handleOkClick(
            dialog: Dialog,
            callback: (String) -> Unit,
            lv: EdListView,
            v: View
        ) {
            // The first row is required; an empty value shows a toast and returns, leaving the
            // dialog open for correction.
            val item = lv.list[0]
            if (item.value.length == 0) {
                DiaUtils.toast(App.getString(R.string.引用模块不可为空))
                return
            }
            // The callback receives the serialized list while the dialog is still showing; dismiss
            // runs only after it returns.
            callback.invoke(EdListConverter.convert(lv.list).toString(true, false, true))
            dialog.dismiss()
        }
    }

    override fun invoke(dialog: Dialog, ctx: Activity) {
        root.findViewById<View>(R.id.btn0).setOnClickListener { v ->
            handleOkClick(dialog, callback, lv, v)
        }
        // btn1 discards the edits: nothing is serialized or passed to callback.
        root.findViewById<View>(R.id.btn1).setOnClickListener { dialog.dismiss() }
    }
}
