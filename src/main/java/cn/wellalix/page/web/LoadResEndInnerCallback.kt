/*
 * Run with an activity context, it starts the floating player with the page's name, the resource
 * link and the headers. It then asks the page's web view, if there is one, to parse its media.
 */
package cn.wellalix.page.web

import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.ativitity.ActivityContext

class LoadResEndInnerCallback(private val page: WebPage,private val link:String,private val requestHeaders:Map<String,String>): Function1<Any?, Unit> {
    override fun invoke(context: Any?) = invoke(context as ActivityContext)
    fun invoke(it: ActivityContext){
        FloatPlayerUtils.start(page.PAGE_NAME,link,requestHeaders)
        page.mWeb?.parserMedia()
    }
}
