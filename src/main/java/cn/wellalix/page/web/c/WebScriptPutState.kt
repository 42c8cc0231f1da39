package cn.wellalix.page.web.c

import cn.obsavan.page.web.script.WebScriptItem

/** A user script matched to a page: when it runs (runat) and whether it was put in (state 1). */
class WebScriptPutState {
    var script: WebScriptItem? = null
    var runat = ""
    var state = 0
}
