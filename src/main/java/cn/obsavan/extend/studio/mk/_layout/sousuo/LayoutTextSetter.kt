/*
 * Sets the value of the list entry at index td1 directly, and makes no redraw call.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import cn.nr19.u.view.list.list_ed.EdListView

class LayoutTextSetter(
    private val lv: EdListView
) : (String, Int) -> Unit {
    override fun invoke(t: String, td1: Int) {
        lv.getItem(td1).value = t
    }
}
