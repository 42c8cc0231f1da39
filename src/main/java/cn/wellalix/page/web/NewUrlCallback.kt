/*
 * Opens a new WebPage for the url and referer through Fp. It carries over the current page's
 * header color and its enableFanyi setting, which is false when there is no web view.
 */
package cn.wellalix.page.web

import cn.obsavan.theme.app.Fp

class NewUrlCallback(private val url:String,private val referer:String,private val page:WebPage): Function1<Any?, Unit> {
    override fun invoke(fp: Any?) = invoke(fp as Fp)
    fun invoke(it: Fp){
        it.openPage(WebPage.create(url,referer,page.PAGE_COLOR_HEADER,page.mWeb?.config?.enableFanyi?:false))
    }
}
