/*
 * Stores the text typed for the home address and updates its row. Input is trimmed first: blank
 * input such as "   " falls back to "m:home", while " abc " is stored as "abc".
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.u.view.list.list_ed.EdListItem

class HomeUrlInput(private val item: EdListItem, private val page: UiSettingsPage, private val position: Int) : (String)->Unit{
    override fun invoke(it: String) {
        if(it.trim().isEmpty()){
            AppConfigUtils.homeUrl = "m:home"
        } else {
            AppConfigUtils.homeUrl = it.trim()
        }
        item.value = AppConfigUtils.homeUrl
        page.listView.refreshItem(position)
    }
}
