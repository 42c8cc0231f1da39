package cn.wellalix.page.web

import android.view.View
import cn.wellalix.page.web.c.WebResItem

/**
 * What a web engine (WebKt) tells the page that hosts it. Each host overrides what it needs.
 */
abstract class WebEventListener {
    open fun onStart() {}
    open fun onLoadStart() {}
    open fun onLoadBodyEnd() {}
    open fun onLoadComplete() {}
    open fun onFinished(view: View?, url: String?) {}
    open fun onProgressChanged(view: View?, progress: Int) {}
    open fun onReceivedTitle(title: String, url: String?) {}
    open fun onReceivedError(view: View?, request: android.webkit.WebResourceRequest?, error: android.webkit.WebResourceError?) {}

    /** False lets the engine load the address itself. */
    open fun onNewUrl(view: View?, url: String, referer: String): Boolean = true
    open fun onOpenThireApp(url: String) {}

    /** True blocks the resource. */
    open fun onLoadRes(url: String): Boolean = false
    open fun onLoadResEnd(res: WebResItem, headers: Map<String, String>?) {}
    open fun onInterceptAdSizeChange(size: Int) {}
    open fun colorChanged(color: Int, old: Int) {}
    open fun scroll(dx: Float, dy: Float) {}
    open fun scrollToTop() {}
    open fun openAdblockMode(mode: Boolean) {}
    open fun openElementDebugMode(mode: Boolean) {}
}
