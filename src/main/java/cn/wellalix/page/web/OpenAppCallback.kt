/*
 * Run with an activity context, it passes the current page URL and the target url to
 * WebUtils.openThirdUrl, together with an OpenAppTipsCallback that can show the open-app prompt.
 */
package cn.wellalix.page.web

import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.obsavan.ativitity.ActivityContext

class OpenAppCallback(private val page:WebPage,private val url:String): Function1<Any?, Unit>{
    override fun invoke(context: Any?) = invoke(context as ActivityContext)
    fun invoke(it:ActivityContext){
        WebUtils.openThirdUrl(page.url,url,OpenAppTipsCallback(page,url))
    }
}
