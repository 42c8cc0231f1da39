/*
 * Color-picker callback: converts the picked int to a string with k2_2.h, stores it as the item's
 * value and redraws its row.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import androidx.compose.material.k2_2
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

internal class LayoutDiaColorPick(
    private val item: EdListItem,
    private val lv: EdListView,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        val rgb: String = k2_2.h(i)
        item.value = rgb
        // Without re, the row would keep showing the old value until the list is next redrawn.
        lv.re(position)
    }
}
