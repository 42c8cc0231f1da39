/*
 * Stores the entered reference text in its row, then serializes the list and has the owner rebuild
 * the rows from it, so the fields follow the new reference.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan

import cn.nr19.u.view.list.list_ed.EdListUtils
import cn.nr19.u.view.list.list_ed.EdListView

internal class LayoutDiaItemEditor(private val lv:EdListView, private val position:Int, private val owner:QrTabMianBan):(String) -> Unit {

    override fun invoke(it: String) {
        lv.setItemValue(position,it)
        val view = lv
        val list = lv.list
        val extend = EdListUtils.toEON(list).toString()
        owner.fillItems(view, extend)
    }

}
