/*
 * Passes the selected code to the page's element debug view only for type 0; other types and a
 * missing view do nothing.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.obsavan.ativitity.ActivityContext
import cn.wellalix.page.web.WebPage

class ShowElementDebugSelection(
    val type: Int,
    val page: WebPage,
    val code: String
): (ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        if(type == 0){
            page.mElementDebugView?.setData(code)
        }
    }
}
