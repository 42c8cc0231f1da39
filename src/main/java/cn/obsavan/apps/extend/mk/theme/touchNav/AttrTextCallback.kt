/*
 * Stores edited text on the attribute panel row at the given index, which must be an EdListItem.
 */
package cn.obsavan.apps.extend.mk.theme.touchNav

import cn.nr19.u.view.list.list_ed.EdListItem

class AttrTextCallback(private val owner: QrTouchNav) : (String, Int) -> Unit {
    override fun invoke(p1: String, p2: Int) {
        val listItem = owner.attrPanel().listView.list[p2] as EdListItem
        listItem.value = p1
    }
}
