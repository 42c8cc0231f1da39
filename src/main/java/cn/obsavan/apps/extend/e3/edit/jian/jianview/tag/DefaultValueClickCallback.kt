/*
 * Starts a default-value assignment for a variable by targeting its name and type, then shows it
 * in the content view.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import cn.obsavan.apps.extend.e3.eobj.EgVar
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianTagAssign
import cn.obsavan.apps.extend.e3.eobj.JianTagType

internal class DefaultValueClickCallback(private val obj: JianObj2, private val contentView: JianTagContentView) : (View) -> Unit {
    override fun invoke(it: View) {
        val a = JianTagAssign()
        a.setTarget((obj as EgVar).varName)
        // A null variable type falls back to "通用".
        a.valueType = (obj as EgVar).varType ?: JianTagType("通用")
        contentView.refreshData(a)
    }
}
