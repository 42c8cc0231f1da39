/*
 * Receives the text typed in the custom-input dialog, stores it on the attribute item and redraws
 * that row.
 */
package cn.obsavan.apps.extend.mk.LiuLanKuang

import cn.nr19.u.view.list.list_ed.EdListItem

internal class AttrTextSetter1 : (String) -> Unit {

    private val item: EdListItem
    private val outer: QrLiuLanKuang
    private val position: Int

    constructor(item: EdListItem, outer: QrLiuLanKuang, position: Int) : super() {
        this.item = item
        this.outer = outer
        this.position = position
    }

    override fun invoke(value: String) {
        item.value = value
        // Without this, the list would keep showing the old value until the row is rebound.
        outer.attrPage.listView.notifyItemChanged(position)
    }
}
