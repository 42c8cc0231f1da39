package cn.obsavan.page.fv

import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class TextSizeAction(
    private val item: EdListItem,
    private val listView: EdListView,
    private val position: Int
) : (Int) -> Unit {

    /**
     * p1 is a percentage; 120 is shown on the row as "120%".
     */
    override fun invoke(p1: Int) {
        // The preference is written only when the size changes, but the row is always redrawn.
        if (AppConfigUtils.webTextSize != p1) {
            AppConfigUtils.webTextSize = p1
            SetupPreferences.putInt("webTextSize", p1)
        }
        item.value = "$p1%"
        listView.refreshItem(position)
    }
}
