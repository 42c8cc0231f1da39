/*
 * Handles events from the element-hide panel. A typed selector closes the panel, is scoped to the
 * current page host as "host##selector", and is handed to RuleParser; in its callback the rule is
 * saved as a custom rule and the parsed AdReg is sent to the web view. Progress events pass the
 * chosen element index to a page function, and cancel only closes the panel.
 */
package cn.obsavan.page.web

import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.luyou.ad.RuleParser
import cn.obsavan.page.web.element_hide.ElementHideView
import cn.obsavan.utils.StringUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

class  AdblockViewListener(val web: WebKt, val page: WebPage): ElementHideView.ElementHideListener {
    override fun onTextEntered(text:String) {

        WebUtils.removeAdblockView(page)
        val b = web
        var rurl = b.getUrl() ?: ""
        if (StringUtils.isEmpty(rurl)) {
            rurl = ""
        } else {
            // keep only the host of the page address
            if (rurl.contains("://")) {
                rurl = StringUtils.substringAfter(rurl, "://") ?: rurl
            }
            if (rurl.contains("/")) {
                rurl = StringUtils.substringBefore(rurl, "/") ?: rurl
            }
            if (rurl.contains(":")) {
                rurl = StringUtils.substringBefore(rurl, ":") ?: rurl
            }
        }
        val rule = "${rurl}##${text}"
        RuleParser.parse(
            rule
        ) { it: AdReg ->
            AdManager.addCustomRule(rule)
            WebUtils.sendHideElementRule(b,it)
        }
    }

    override fun onProgress(index: Int) {
        val b = web
        b.evaluateJavascript("javascript:m_chanegHideElementIndex($index)")
    }

    override fun cancel() {
        WebUtils.removeAdblockView(page)
    }
}
