/*
 * Removes funParView from the parent of view when the confirm dialog reports choice 0, then calls
 * onIfxChanged; any other choice does nothing.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import android.view.View
import android.view.ViewGroup

class AddIfxDeleteConfirmCallback(
    val view: View,
    val funParView: FunParView,
) : (Int) -> Unit {

    override fun invoke(which: Int) {
        when(which) {
            0 -> {
                (view.parent as ViewGroup).removeView(funParView)
                funParView.onIfxChanged()
            }
        }
    }
}
