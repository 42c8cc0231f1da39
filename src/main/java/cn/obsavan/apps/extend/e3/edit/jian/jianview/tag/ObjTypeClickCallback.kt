/*
 * Shows an object type menu at the clicked view's position and routes the chosen index to
 * ObjTypeSelectCallback.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.ViewPosition
import cn.obsavan.apps.extend.e3.eobj.JianObj2

internal class ObjTypeClickCallback(private val textView: TextView, private val obj: JianObj2, private val contentView: JianTagContentView) : (View) -> Unit {
    override fun invoke(v: View) {
        val x = ViewPosition.getX(v)
        val y = ViewPosition.getY(v)
        // Order matters: ObjTypeSelectCallback handles indexes 0 to 2 in this order, and x and y
        // go along for its text input.
        val types = listOf("插件","视图","其它")
        DiaUtils.showMenu(x,y,
            ObjTypeSelectCallback(textView,obj,contentView,x,y),
            *types.toTypedArray()
        )
    }
}
