/*
 * Called with an activity context, as passed by ListRefreshAction, and redraws page.listView.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.ativitity.ActivityContext

internal class ListRefreshCallback(private val page: AdFilterPage) : Function1<ActivityContext, Unit> {
    override fun invoke(it: ActivityContext) {
        page.listView.refresh()
    }
}
