/*
 * Receives the text typed into the popup, stores it as the row value and redraws just that row.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 更改Value
 */
class PuTongLieBiaoAttrInputValue(
    val item: EdListItem,
    val editor: PuTongListEditor,
    val position: Int
) : (String) -> Unit {
    override fun invoke(it: String) {
        item.setValue(it)
        editor.attrPanel().listView.re(position)
    }
}
