/*
 * Saves the chosen night mode and shows its name. The same index is used for both, so nightModeS
 * must list its names in the order of the mode values.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.u.view.list.list_ed.EdListItem

class NightModeSelect(private val item: EdListItem, private val page: UiSettingsPage, private val position: Int) : (Int)->Unit{
    override fun invoke(type: Int) {
        AppConfigUtils.setNightMode(type)
        item.value = page.nightModeS[type]
        page.listView.refreshItem(position)
    }
}
