/*
 * Sets the row value to the option at the chosen index in ListEditor.options, then redraws only
 * the row at position.
 */
package cn.obsavan.extend.studio.mk._list.HuanDeng

import cn.nr19.u.view.list.list_ed.EdListItem

class MkrHuanDengAttrItemValue(
    val item: EdListItem,
    val editor: ListEditor,
    val position: Int
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        item.value = ListEditor.options[it]
        editor.attrPanel().listView.re(position)
    }
}
