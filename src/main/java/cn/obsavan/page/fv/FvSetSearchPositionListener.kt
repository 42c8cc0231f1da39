/*
 * Applies a chosen search-engine list position. It stores the position in AppConfigUtils and under
 * "msoListPosition", updates the row's label, and redraws only that row by its index.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class FvSetSearchPositionListener(
    private val item: EdListItem,
    private val host: SearchSettingsPage,
    private val listView: EdListView,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(e: Int) {
        AppConfigUtils.listPosition = e
        SetupPreferences.putInt("msoListPosition", e)
        // e must be a valid index into the host's label list.
        item.value = host.getSearchEngineListPosition()[e]
        listView.refreshItem(position)
    }
}
