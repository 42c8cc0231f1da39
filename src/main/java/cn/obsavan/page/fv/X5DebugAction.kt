/*
 * Opens the fixed debug URL as a WebPage.newItemX5 item through the given Fp's openPage.
 */
package cn.obsavan.page.fv

import cn.wellalix.page.web.WebPage
import cn.obsavan.theme.app.Fp

object X5DebugAction : (Fp) -> Unit{

    override fun invoke(theme: Fp) {
        theme.openPage(WebPage.newItemX5("http://debugtbs.qq.com/"))
    }
}
