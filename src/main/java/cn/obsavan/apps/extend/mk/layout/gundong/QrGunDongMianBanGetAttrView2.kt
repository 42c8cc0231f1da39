/*
 * Callback that takes text and a position, casts that attribute-list entry to EdListItem and sets
 * the text as its value.
 */
package cn.obsavan.apps.extend.mk.layout.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

internal class QrGunDongMianBanGetAttrView2(
    private val outer: ScrollPanel
) : (String, Int) -> Unit {
    override fun invoke(t: String, position: Int) {
        val item = this.outer.attrPanel().getListView().getList()[position] as EdListItem
        item.setValue(t)
    }
}
