/*
 * Opens the color tools, starting from a color derived from the item's current value, and hands
 * the picked color to LayoutDiaColorPick for the same row.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import androidx.compose.material.k2_2
import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.apps.utils.Widget
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

internal class LayoutDiaColorDialog(
    private val item: EdListItem,
    private val lv: EdListView,
    private val position: Int
) : (ActivityContext) -> Unit {

    override fun invoke(ctx: ActivityContext) {
        var color: Int = 0
        // Any exception from converting the stored value leaves color at 0, so a missing or
        // malformed value still opens the tools.
        try {
            color = k2_2.o(item.getValue())
        } catch (e: Exception) {
        }
        Widget.showColorTools(
            color, false,
            LayoutDiaColorPick(item, lv, position)
        )
    }
}
