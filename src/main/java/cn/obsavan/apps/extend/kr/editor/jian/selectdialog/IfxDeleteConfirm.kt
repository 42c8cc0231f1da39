/*
 * Removes a condition row from its parent once the confirmation dialog returns 0, then relabels
 * the remaining rows.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import android.view.ViewGroup

//删除【若】确认回调
class IfxDeleteConfirm(
    private val view: View,
    private val contentView: JianObjSelContnetView
    ) : (Int) -> Unit {
    override fun invoke(v: Int) {
        if (v == 0) {
            val parent = view.parent as ViewGroup
            parent.removeView(view)
            // This call also re-adds an empty row if only one child is left.
            contentView.updateIfLabels()
        }
    }
}
