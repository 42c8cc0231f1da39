/*
 * Sets the item's value to the entry of QrGunDongMianBan.selectValues at the chosen index t, then
 * redraws that row at position so the new value shows.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

class AttrSelectCallback(
    private val item: EdListItem,
    private val owner: QrGunDongMianBan,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(t: Int) {
        item.value = QrGunDongMianBan.selectValues[t]
        owner.attrPanel().listView.re(position)
    }
}
