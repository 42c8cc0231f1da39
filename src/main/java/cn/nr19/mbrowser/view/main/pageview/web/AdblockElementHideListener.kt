/*
 * Closes the element-hide panel on cancel, passes each index change to the page script, and turns
 * an entered selector into a rule for the current site. The host##selector text goes to
 * RuleParser.parse with a SaveAndApplyHideRule, which saves and applies the parsed rule.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.luyou.ad.RuleParser
import cn.obsavan.page.web.element_hide.ElementHideView
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringBefore

class AdblockElementHideListener(
    val page: WebPage,
    val web: WebKt
): ElementHideView.ElementHideListener {
    /**
     * Builds an element-hiding rule of the form host##selector, scoped to the current site.
     */
    override fun onTextEntered(ruleStr: String) {
        WebUtils.removeAdblockView(page)
        val sc = StringBuilder()
        var url = web.getUrl() ?: ""
        if(url.isEmpty()){
            url = ""
        }else{
            // reduce the page address to its host
            if(url.contains("://")) {
                // The scheme is cut first because "://" contains both "/" and ":", which the later
                // cuts search for.
                val s = url.substringAfter("://")
                if (s != null) url = s
            }
            if(url.contains("/")) {
                val s = url.substringBefore("/")
                if (s != null) url = s
            }
            if(url.contains(":")) {
                val s = url.substringBefore(":")
                if (s != null) url = s
            }
        }
        sc.append("$url##$ruleStr")
        val r = sc.toString()
        RuleParser.parse(r, SaveAndApplyHideRule(sc.toString(), web))
    }

    override fun cancel() {
        WebUtils.removeAdblockView(page)
    }

    /**
     * Relays the chosen index to the page's m_chanegHideElementIndex function.
     */
    override fun onProgress(count: Int) {
        web.evaluateJavascript("javascript:m_chanegHideElementIndex($count)")
    }
}
