/*
 * Handles a click by creating a new assignment tag aimed at the bound object and passing it to the
 * content view for display.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianTagAssign

internal class AddChildClickCallback(private val obj: JianObj2, private val contentView: JianTagContentView) : (View) -> Unit {
    override fun invoke(it: View) {
        val a = JianTagAssign()
        a.setTarget(obj.toCode(0))
        contentView.refreshData(a)
    }
}
