package cn.nr19.mbrowser.view.main.pageview.web

import cn.obsavan.apps.App
import cn.obsavan.utils.UrlUtils
import cn.wellalix.page.web.ElementToolsListener
import cn.wellalix.page.web.WebPage

/**
 * The element-hide panel's side of the page script: the picked element (slot 0) is shown on the
 * panel as a selector, which its confirm button saves as a rule for the site.
 */
class AdblockElementToolsListener(val page: WebPage) : ElementToolsListener {
    override fun selChange(i: Int, code: String) {
        if (i != 0) return
        App.runOnActivity { page.viewAdblock?.ttElement?.text = UrlUtils.htmlToSelector(code) }
    }
}
