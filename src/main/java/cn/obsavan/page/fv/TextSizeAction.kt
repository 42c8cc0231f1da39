/*
 * Applies a font-size percentage for web pages: AppConfigUtils.webTextSize is updated and
 * persisted under "webTextSize" only when it changed, then the row is always relabelled and
 * redrawn.
 */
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
     * percent is a percentage; 120 is shown on the row as "120%".
     */
    override fun invoke(percent: Int) {
        // Choosing 100 when 100 is already stored skips the write, yet the row is still refreshed.
        if (AppConfigUtils.webTextSize != percent) {
            AppConfigUtils.webTextSize = percent
            SetupPreferences.putInt("webTextSize", percent)
        }
        item.value = "$percent%"
        listView.refreshItem(position)
    }
}
