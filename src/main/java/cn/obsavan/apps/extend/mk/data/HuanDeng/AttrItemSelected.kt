/*
 * Puts the picked style name, taken by index from MkrHuanDeng.styles, into the row, then redraws
 * that row in the attribute list.
 */
package cn.obsavan.apps.extend.mk.data.HuanDeng

import cn.nr19.u.view.list.list_ed.EdListItem

class AttrItemSelected(
    private val item: EdListItem,
    private val owner: MkrHuanDeng,
    private val position: Int,
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        item.value = MkrHuanDeng.styles[index]
        owner.getAttrLayout().listView.refreshItem(position)
    }

}
