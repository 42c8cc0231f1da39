/*
 * Text-entry callback that sets the value of item i in lv through setValue, without redrawing or
 * saving the list.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import cn.nr19.u.view.list.list_ed.EdListView

internal class LayoutDiaValueSet(private val lv: EdListView) : (String, Int) -> Unit {
    override fun invoke(t: String, i: Int) {
        lv.getItem(i).setValue(t)
    }
}
