package cn.obsavan.page.web

import cn.wellalix.page.web.WebKt

/**
 * What the element debug panel (ElemDebugView) asks of its page: the web view and address it works
 * on, and the actions of its buttons.
 */
interface WebPageDebugListener {
    val web: WebKt
    val url: String

    /** The select button: switches element selection on or off. */
    fun toggleElementDebug()

    /** The full screen button: hides or shows the web view behind the panel. */
    fun toggleElementView()

    /** The exit button: closes the panel. */
    fun hideElement(hideElem: String)

    /** The parent button: moves the selection to the parent element. */
    fun evaluateSelected()
}
