/*
 * Saves the chosen touch-enable mode index and shows the entry of touchEnableModeNameList at that
 * index. That list's order must therefore match the stored mode values.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.u.view.list.list_ed.EdListItem

class TouchEnableModeSelect(private val item: EdListItem, private val page: UiSettingsPage, private val position: Int) : (Int)->Unit{
    override fun invoke(it: Int) {
        AppConfigUtils.setTouchEnableMode(it)
        item.value = page.touchEnableModeNameList[it]
        page.listView.refreshItem(position)
    }
}
