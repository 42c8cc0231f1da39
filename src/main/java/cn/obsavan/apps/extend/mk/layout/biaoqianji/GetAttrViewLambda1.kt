/*
 * Stores the received string in the item and asks the owner's list view to redraw the row at
 * position.
 */
package cn.obsavan.apps.extend.mk.layout.biaoqianji

import cn.nr19.u.view.list.list_ed.EdListItem

internal class GetAttrViewLambda1(private val item: EdListItem, private val owner: QrBiaoQianKuai, private val position: Int) : (String) -> Unit {
    override fun invoke(it: String) {
        item.value = it
        owner.listHost().listView.updateItem(position)
    }
}
