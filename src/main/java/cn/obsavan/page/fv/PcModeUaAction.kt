/*
 * Applies a chosen desktop-mode user agent: the row label becomes getWebCoreName of it, that row
 * is redrawn, and the value is stored in AppData.pcModeUa and persisted under "pcModeUa".
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.data.AppData
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class PcModeUaAction(
    private val item: EdListItem,
    private val settingsPage: WebSettingsPage,
    private val listView: EdListView,
    private val position: Int
) : (String) -> Unit {

    override fun invoke(ua: String) {
        item.value = settingsPage.getWebCoreName(ua)
        listView.refreshItem(position)
        AppData.pcModeUa = ua
        SetupPreferences.putString("pcModeUa", ua)
    }
}
