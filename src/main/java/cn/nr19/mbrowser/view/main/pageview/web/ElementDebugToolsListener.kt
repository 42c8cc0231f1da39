/*
 * Forwards each element selection change to ShowElementDebugSelection, run through
 * App.withActivity with the type, the page and the code.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.wellalix.page.web.ElementToolsListener

class ElementDebugToolsListener(
    val page: WebPage
): ElementToolsListener {
    override fun selChange(type: Int, code: String) {
        App.withActivity(ShowElementDebugSelection(type,page,code))
    }
}
