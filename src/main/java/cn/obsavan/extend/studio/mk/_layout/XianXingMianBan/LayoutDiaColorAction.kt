/*
 * Menu callback that, only for choice 0, schedules the color dialog to run with the current
 * activity, passing along the item, list and row.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import cn.obsavan.apps.App
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

internal class LayoutDiaColorAction(
    private val item: EdListItem,
    private val lv: EdListView,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        if (i == 0) {
            App.runInActivity(
                LayoutDiaColorDialog(item, lv, position)
            )
        }
    }
}
