/*
 * Looks up the picked index in owner.items, sets that value as both the row's value and the
 * editor's style, then redraws the row.
 */
package cn.obsavan.apps.extend.mk.theme.touchNav

import cn.nr19.u.view.list.list_ed.EdListItem

class AttrValueCallback(private val listItem: EdListItem,
                        private val owner : QrTouchNav,
                        private val position: Int
): (Int) -> Unit {
    override fun invoke(it: Int) {
        listItem.value = owner.items[it]
        owner.styleEditor().style = owner.items[it]
        owner.attrPanel().listView.refreshItem(position)
    }
}
