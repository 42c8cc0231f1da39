/*
 * Acts as the click handler for a one-entry menu: choosing entry 0 opens the color tool seeded
 * from the item's value, then writes the picked color back into the item and redraws its row.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan

import androidx.compose.material.k2_2

import cn.obsavan.apps.utils.Widget
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

internal class LayoutDiaColorChooser(private val item: EdListItem, private val lv:EdListView, private val position:Int):(Int) -> Unit{

    override fun invoke(i: Int) {
        if (i == 0) {
            var color = 0
            try {
                // An exception here is swallowed, so the tool then starts from 0.
                color = k2_2.o(item.value)
            } catch (e: Exception) {
            }
            Widget.showColorTools(color, false) {
                item.value = k2_2.h(it)
                lv.re(position)
            }
        }
    }
}
