/*
 * A style-selection callback that stores styles[t] in the item, applies it to the nav view, then
 * redraws only that row.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav

import cn.nr19.u.view.list.list_ed.EdListItem

class QrTouchNavAttrSelect(
    private val item: EdListItem,
    private val owner:QrTouchNav,
    private val position:Int)
    :(Int) -> Unit {
    override fun invoke(t: Int) {
        item.value = owner.styles[t]
        owner.getNavView().setStyle(owner.styles[t])
        owner.getAttrListView().listView.re(position)
    }
}
