package cn.nr19.mbrowser.view.main.pageview.web

import cn.obsavan.ativitity.ActivityContext
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.toolutils.escapeDelimiter
import cn.obsavan.toolutils.isEmpty

class ApplyHideElementRule(
    val rule: AdReg,
    val web: WebKt
): (ActivityContext) -> Unit {
    /**
     * Hides every element matching rule.e (the rule's selector) by setting display:none!important on it. Nothing
     * runs when extra is empty.
     */
    override fun invoke(it: ActivityContext) {
        if(rule.e.isEmpty())
            return

        // Double quotes in the selector are escaped because it sits inside a double-quoted JS
        // string.
        val jscode = "var ls = document.querySelectorAll(\"rulexxx\");\n            if(ls.length > 0){\n                for (var i = 0;i<ls.length;i++){\n                    ls[i].setAttribute('style', 'display:none!important');\n                }\n            }".replace("rulexxx",rule.e.escapeDelimiter("\""))
        web.evaluateJavascript(jscode)
    }
}
