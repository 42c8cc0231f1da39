/*
 * Applies a code snippet picked in the coder to one list row. The snippet's code becomes the row
 * value, and its node type picks a value-type number, with any type other than the three listed
 * giving 0. The row at position is then redrawn.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

import cn.obsavan.extend.studio.coder.CodeItem
import cn.nr19.jian.token.ENode
import cn.nr19.u.view.list.list_ed.EdListItem

class PuTongLieBiaoAttrCoderPick(
    val item: EdListItem,
    val editor: PuTongListEditor,
    val position: Int
) : (CodeItem) -> Unit {
    override fun invoke(it: CodeItem) {
        item.setValue(it.code)
        // 代码类型对应的值类型
        item.setValueType(
            when (it.type) {
                ENode.c_jian -> 5
                ENode.c_js -> 6
                ENode.c_e2 -> 12
                else -> 0
            }
        )
        editor.attrPanel().listView.re(position)
    }
}
