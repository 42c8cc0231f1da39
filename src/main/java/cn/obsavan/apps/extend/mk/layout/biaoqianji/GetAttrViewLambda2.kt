/*
 * Writes the received string into the list entry at index i, cast to EdListItem, without
 * requesting a redraw.
 */
package cn.obsavan.apps.extend.mk.layout.biaoqianji

import cn.nr19.u.view.list.list_ed.EdListItem

internal class GetAttrViewLambda2(private val owner: QrBiaoQianKuai) : (String, Int) -> Unit {
    override fun invoke(t: String, i: Int) {
        val item = owner.listHost().listView.list[i] as EdListItem
        item.value = t
    }
}
