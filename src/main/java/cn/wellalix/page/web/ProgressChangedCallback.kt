package cn.wellalix.page.web

import activity.ActivityContext
import functions.OneArgFunction

class ProgressChangedCallback(private val page:WebPage): OneArgFunction {
    override fun invoke(p1: Any?) = invoke(p1 as ActivityContext)
    fun invoke(it: ActivityContext) {
        // A progress report ends the pull-to-refresh spinner.
        page.mSwipe?.isRefreshing = false
    }
}
