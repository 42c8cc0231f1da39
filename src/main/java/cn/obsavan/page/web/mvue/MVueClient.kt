/*
 * Each resource request is first checked against the proxy mapping for bundled or empty replies.
 * It is then checked against the page's ad rules, and a blocked request gets an empty response;
 * anything else loads normally. Both forms of URL override hand the address to onNewUrl, the old
 * form with a null request.
 */
package cn.obsavan.page.web.mvue

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.wellalix.page.web.WebKt
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import java.io.IOException

/**
 * MWebKt's page client (XKtClient on X5): page start, resource interception through the ad
 * rules (WebKt.onLoadRes), bundled assets for proxied URLs, and new-URL routing.
 */
class MVueClient(val mWeb: WebKt) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Tells the page that a load began, after the base class has run.
        mWeb.onLoadStart()
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        getLocalResFile(url)?.let { return it }
        if (mWeb.onLoadRes(url, request.requestHeaders)) {
            return WebResourceResponse(null, null, null)
        }
        return null
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean =
        mWeb.onNewUrl(request.url.toString(), request)

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        mWeb.onNewUrl(url ?: "", null)

    // "as" serves a bundled asset as JavaScript, "nt" an empty response.
    private fun getLocalResFile(url: String): WebResourceResponse? {
        if (url.isEmpty()) return null
        val mapped = WebUtils.toGoogleProxyUrl(url) ?: return null
        // Characters 0–1 pick the kind. The asset path starts at index 3, so one separator
        // character is skipped.
        return when (mapped.substring(0, 2)) {
            "as" -> try {
                WebResourceResponse("text/javascript", "UTF-8", mWeb.ctx.resources.assets.open(mapped.substring(3)))
            } catch (e: IOException) {
                // A missing asset gives null, and the request then goes on to the ad rules.
                null
            }
            "nt" -> WebResourceResponse(null, null, null)
            else -> null
        }
    }
}
