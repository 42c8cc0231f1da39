/*
 * When invoked with true, builds an AdBlock element-hiding rule from the page's scheme-and-host
 * prefix plus cssRule, shows it in an editable text box, and passes the edited result to
 * webView.addAdRule.
 */
package cn.wellalix.widget.elemDebug

import cn.obsavan.apps.App
import cn.obsavan.page.ivue.TextEditer

// 元素选择面板 【自定义过滤】回调处理
internal class ElementAdRuleHandler(val webView: WebDebugView, val cssRule: String) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        if (p1) {
            var url = webView.nListener.getUrl()
            if (url != null) {
                val ps = url.indexOf("/", 8)
                if (ps != -1) url =
                    url.substring(0, ps)
            }
            val rule = "|${url}##$cssRule"
            App.withActivity {
                TextEditer.show(it, 3, "Add AdBlock Rule", rule) { adRule ->
                    webView.addAdRule(adRule)
                }
            }
        }
    }
}
