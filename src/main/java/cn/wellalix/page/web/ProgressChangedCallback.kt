/*
 * On a progress change, stops the page's swipe-refresh indicator when the page has a swipe
 * container.
 */
package cn.wellalix.page.web

import cn.obsavan.ativitity.ActivityContext

class ProgressChangedCallback(private val page:WebPage): Function1<Any?, Unit> {
    override fun invoke(context: Any?) = invoke(context as ActivityContext)
    fun invoke(it: ActivityContext) {
        page.mSwipe?.isRefreshing = false
    }
}
