/*
 * A text-input callback that stores the entered string in the attribute list item at index p2.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav

import cn.nr19.u.view.list.list_ed.EdListItem

class QrTouchNavAttrInput(
    private val owner:QrTouchNav
):(String, Int) -> Unit {
    override fun invoke(p1: String, p2: Int) {
        (owner.getAttrListView().listView.list[p2] as EdListItem).value = p1
    }
}
