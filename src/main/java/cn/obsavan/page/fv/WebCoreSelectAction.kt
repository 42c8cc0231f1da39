package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class WebCoreSelectAction(
    private val item: EdListItem,
    private val settingsPage: WebSettingsPage,
    private val listView: EdListView
) : (Int) -> Unit {

    override fun invoke(p1: Int) {
        // p1 indexes settingsPage.webCores, so it must be in range or the next line throws.
        AppConfigUtils.updateWebCore(p1)
        item.value = settingsPage.webCores[p1]
        listView.refresh()
    }
}
