/*
 * Click handler that adds a generic parameter to a function tag. When parameters already exist, it
 * first inserts a comma separator. The new view goes just ahead of the last seven children and
 * gets a long-click move/delete menu.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode

internal class FunAddClick(
    private val owner: JianNodeDataView,
    private val thisApply: android.widget.TextView
) : (View) -> Unit {
    override fun invoke(it: View) {
        // With no parameters there are 11 children, so the suffix is 0. With two parameters there
        // are 14 children, giving 3, which rounds to (3+1)/2 = 2.
        var pindex = owner.childCount - 11

        // a separator goes before every parameter but the first
        if (pindex > 0) {
            owner.addView(
                owner.createEditView(",", 0, "", 0, false),
                owner.childCount - 7
            )
            if (pindex > 1) {
                pindex = (pindex + 1) / 2
            }
        }

        val v = JianTagViewGroup.createDataViewWithDefaults(
            owner,
            ParNode("参数$pindex", ParTypeNode("通用")),
            false,
            4
        )
        owner.addView(v, owner.childCount - 7)
        owner.setLongClickRecursive(
            v,
            FunAddItemMenu(
                owner = owner,
                itv = v
            )
        )
        thisApply.requestLayout()
    }
}
