/*
 * Receives a loaded resource's link and type, and forwards the link with the page's request
 * headers to LoadResEndInnerCallback, run on the activity. The type is not used.
 */
package cn.wellalix.page.web

import cn.obsavan.apps.App

class LoadResEndCallback(private val page: WebPage,private val requestHeaders:Map<String,String>): Function2<Any?, Any?, Unit> {
    override fun invoke(link: Any?, type: Any?) = invoke(link as String,type as String)
    fun invoke(link:String,type:String){
        App.runOnActivity(LoadResEndInnerCallback(page, link,requestHeaders))
    }
}
