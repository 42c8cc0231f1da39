/*
 * Applies a chosen user agent: the row label becomes getWebCoreName of it, that row is redrawn,
 * and AppData.setWebViewUa stores the value.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.data.AppData
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class UaSelectAction(
    private val item: EdListItem,
    private val settingsPage: WebSettingsPage,
    private val listView: EdListView,
    private val position: Int
) : (String) -> Unit {

    override fun invoke(ua: String) {
        item.value = settingsPage.getWebCoreName(ua)
        listView.refreshItem(position)
        AppData.setWebViewUa(ua)
    }
}
