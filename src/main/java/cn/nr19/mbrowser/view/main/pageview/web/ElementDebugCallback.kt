/*
 * Bridges a page's element-debug controls to its web view. Toggling flips the web view's element
 * tools and shows the new state on the debug view's select button. toggleElementView shows or
 * hides the web view and moves the debug view to match. The url is read from the page on each
 * access.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.view.View
import android.widget.RelativeLayout
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import com.tugoubutu.liulanqi.R
import cn.obsavan.page.web.WebPageDebugListener

class ElementDebugCallback(
    override val web: WebKt,
    val page: WebPage
) : WebPageDebugListener {
    override val url: String get() = page.url

    override fun toggleElementDebug() {
        val enable = if(!web.enableElementTools) {
            web.openElementDebug()
            true
        } else {
            web.closeElementDebug()
            false
        }

        page.mElementDebugView?.setSelectButtonState(enable)
    }

    override fun toggleElementView() {
        val params = page.mElementDebugView?.layoutParams as RelativeLayout.LayoutParams
        val view = web as View

        // When the web view comes back, the debug view drops its BELOW rule and can take the top;
        // otherwise it is pinned under the status bar while the web view is hidden.
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            params.removeRule(RelativeLayout.BELOW)
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.statebar)
            view.visibility = View.GONE
        }
    }

    override fun hideElement(hideElem: String) {
        WebUtils.removeElementDebug(page)
    }

    override fun evaluateSelected(){
        // Moving to the parent element needs element tools switched on; otherwise the user gets a
        // toast and no script runs.
        if(!web.enableElementTools){
            App.toast("请先选中元素！")
            return
        }
        web.evaluateJavascript("javascript:m_to_parent()")
    }
}
