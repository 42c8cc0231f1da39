/*
 * Writes edited text into the value of the list entry at position through setItemValue.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import cn.nr19.u.view.list.list_ed.EdListView

class LayoutItemEditCallback(
    private val lv: EdListView,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(t: String) {
        lv.setItemValue(position, t)
    }
}
