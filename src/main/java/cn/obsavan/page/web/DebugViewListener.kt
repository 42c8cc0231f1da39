/*
 * Passes code of type 0 into the page's debug view as element data; other types do nothing.
 */
package cn.obsavan.page.web

import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App

class DebugViewListener(val page:WebPage): x2.a_2(){
    override fun c(type: Int, code: String) {
        App.withActivity {
            if (type == 0) {
                page.mDebugView?.setElementData(code)
            }
        }
    }
}
