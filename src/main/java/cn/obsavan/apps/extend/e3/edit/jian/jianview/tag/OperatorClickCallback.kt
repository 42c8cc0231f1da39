/*
 * Handles clicks on an assignment's operator: numeric assignments get an operator menu, and all
 * others are reset to '=' with a toast.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.ViewPosition
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianTagAssign
import cn.obsavan.apps.extend.e3.eobj.JianTagType

internal class OperatorClickCallback(private val obj: JianObj2, private val textView: TextView) : (View) -> Unit {
    override fun invoke(v: View) {
        // Any value type not equal to a "数字" type resets the operator to '=' and stops here.
        if ((obj as JianTagAssign).valueType != JianTagType("数字")){
            (obj as JianTagAssign).setOperator("=")
            textView.text = "="

            App.toast("非数字类型数据不可进行算术赋值")
            return
        }

        val list = listOf(
            "=",
            "+=",
            "-=",
            "*=",
            "÷=")
        // The menu is placed at the operator label, not at the clicked view.
        val x = ViewPosition.getX(textView)
        val y = ViewPosition.getY(textView)
        DiaUtils.showMenu(x, y, OperatorSelectCallback(obj,list,textView), *list.toTypedArray())
    }
}
