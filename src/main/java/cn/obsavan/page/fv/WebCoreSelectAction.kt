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

    override fun invoke(index: Int) {
        // index points into settingsPage.webCores, so it must be in range or the next line throws.
        AppConfigUtils.updateWebCore(index)
        item.value = settingsPage.webCores[index]
        listView.refresh()
    }
}
