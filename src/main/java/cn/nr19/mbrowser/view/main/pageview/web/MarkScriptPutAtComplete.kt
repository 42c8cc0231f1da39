/*
 * When invoked, sets the shared state object's state field to 3.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.wellalix.page.web.c.WebScriptPutState

class MarkScriptPutAtComplete(
    val state: WebScriptPutState
): () -> Unit {
    override fun invoke() {
        state.state = 3
    }
}
