package cn.obsavan.page.web

import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.luyou.ad.AdRules
import cn.obsavan.page.web.element_hide.ElementHideView
import cn.obsavan.utils.StringUtils

class  AdblockViewListener(val web: WebKt, val page: WebPage): ElementHideView.ElementHideListener {
    override fun onTextEntered(text:String) {

        WebUtils.hideAdblockView(page)
        val b = web
        var rurl = b.url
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
        AdRules.submit(
            rule
        ) { it: AdReg ->
            AdManager.addCustomRule(rule)
            WebUtils.sendHideElementRule(it,b)
        }
    }

    override fun onProgress(index: Int) {
        val b = web
        b.evaluateJavascript("javascript:m_chanegHideElementIndex($index)")
    }

    override fun cancel() {
        WebUtils.hideAdblockView(page)
    }
}
