/*
 * Sets an attribute item's value from the shared selectOptions list, then redraws that item's row.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

internal class AttrValueSelect(val item: EdListItem,private val owner: QrGunDongMianBan,private val position: Int): (Int) -> Unit {
    override fun invoke(it: Int) {
        // The chosen index must fall within selectOptions.
        item.value = QrGunDongMianBan.selectOptions[it]
        owner.attrPanel().listView.refreshItem(position)
    }
}
