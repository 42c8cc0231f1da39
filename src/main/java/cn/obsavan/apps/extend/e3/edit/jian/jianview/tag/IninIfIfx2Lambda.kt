/*
 * Callback that removes the given JianTagIfxView from the layout passed in at construction.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.widget.LinearLayout

class IninIfIfx2Lambda(
        private val layout: LinearLayout
): (JianTagIfxView) -> Unit {
    override fun invoke(it: JianTagIfxView) {
        layout.removeView(it)
    }
}
