/*
 * Removes a When row once the confirmation dialog returns 0, then calls updateWhenLabels, which
 * refills the panel if no When row is left.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import android.view.ViewGroup

//删除[当]确认回调
class WhenDeleteConfirm(
    private val view: View,
    private val contentView: JianObjSelContnetView
) : (Int) -> Unit {
    override fun invoke(v: Int) {
        if (v == 0) {
            val parent = view.parent as ViewGroup
            parent.removeView(view)
            contentView.updateWhenLabels()
        }
    }
}
