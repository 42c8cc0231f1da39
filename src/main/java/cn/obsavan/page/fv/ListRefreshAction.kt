/*
 * Hands a list refresh to App.runOnActivity, and the refresh itself runs in ListRefreshCallback.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App

internal class ListRefreshAction(private val page: AdFilterPage) : Function0<Unit> {
    override fun invoke() {
        App.runOnActivity(ListRefreshCallback(page))
    }
}
