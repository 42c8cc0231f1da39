/*
 * Saves the chosen page animation index and shows the entry of pageAnimList at that index. The
 * list's order must therefore match the stored indexes.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.u.view.list.list_ed.EdListItem

class PageAnimSelect(private val item: EdListItem, private val page: UiSettingsPage, private val position: Int) : (Int)->Unit{
    override fun invoke(it: Int) {
        AppConfigUtils.setPageAnim(it)
        item.value = page.pageAnimList[it]
        page.listView.refreshItem(position)
    }
}
