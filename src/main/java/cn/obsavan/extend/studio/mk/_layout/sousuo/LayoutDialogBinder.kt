/*
 * Wires the two buttons of a layout dialog: btn1 only closes it, and btn0 checks the input and
 * then submits it. On submit, the first list entry's value must not be empty. If it is, a toast is
 * shown and the dialog stays open. Otherwise the whole list is serialized to JSON text with
 * JsonTools, passed to callback, and then the dialog is dismissed.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import android.app.Activity
import android.app.Dialog
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import cn.nr19.u.view.list.list_ed.JsonTools
import com.tugoubutu.liulanqi.R

class LayoutDialogBinder(
    private val contentView: View,
    private val lv: EdListView,
    private val callback: (String) -> Unit
) : (Dialog, Activity) -> Unit {
    override fun invoke(dialog: Dialog, ctx: Activity) {
        contentView.findViewById<View>(R.id.btn0).setOnClickListener { onConfirm(dialog, callback, lv, it) }
        contentView.findViewById<View>(R.id.btn1)
            .setOnClickListener { dialog?.dismiss() }
    }

    companion object {
        fun onConfirm(
            dialog: Dialog,
            callback: (String) -> Unit,
            lv: EdListView,
            view: View
        ) {
            // This needs at least one entry in lv.list, and the cast needs that entry to be an
            // EdListItem.
            if ((lv.list.get(0) as EdListItem).value.length <= 0) {
                DiaUtils.toast(App.resString(R.string.引用模块不可为空))
                return
            }
            val js = JsonTools.getJson(lv.list).toString(true, false, true)
            callback(js)
            dialog?.dismiss()
        }
    }
}
