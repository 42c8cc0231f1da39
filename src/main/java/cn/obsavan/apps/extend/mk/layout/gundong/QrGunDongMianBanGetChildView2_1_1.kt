/*
 * Rename callback that sets the received string as the item's name, then refreshes its row in the
 * child list so the new name shows.
 */
package cn.obsavan.apps.extend.mk.layout.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

internal class QrGunDongMianBanGetChildView2_1_1(
    private val item: EdListItem,
    private val outer: ScrollPanel,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(it: String) {
        this.item.setName(it)
        this.outer.childPanel().getListView().notifyItemChanged(position)
    }
}
