/*
 * Redraws the whole settings list when run with an activity context; the context itself is not
 * used.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

class RefreshListCallback(private val page: UiSettingsPage) : (cn.obsavan.ativitity.ActivityContext)->Unit{
    override fun invoke(it: cn.obsavan.ativitity.ActivityContext) {
        page.listView.refresh()
    }
}
