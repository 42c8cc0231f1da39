/*
 * Callback that stores the option at the given index of ScrollPanel.valueOptions as the item's
 * value and redraws its attribute row.
 */
package cn.obsavan.apps.extend.mk.layout.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

internal class QrGunDongMianBanGetAttrView1_1(
    private val item: EdListItem,
    private val outer: ScrollPanel,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        this.item.setValue(ScrollPanel.valueOptions[index])
        this.outer.attrPanel().getListView().notifyItemChanged(position)
    }
}
