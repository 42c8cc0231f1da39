/*
 * Connects the Tencent smtt WebView client callbacks to a WebKt. Page starts go to onLoadStart.
 * Navigations go to onNewUrl, whose Boolean decides whether the load is overridden. HTTP auth
 * prompts open ReceivedHttpAuthRequestLambda on an activity. Each resource request first looks for
 * a local answer: urls converted to an "as" prefix are served from app assets as JavaScript, and
 * "nt" ones get an empty response. Otherwise a true result from onLoadRes blocks the request with
 * an empty response, and any other request loads normally.
 */
package cn.wellalix.page.web

import android.graphics.Bitmap
import android.os.Message
import cn.obsavan.apps.App
import cn.obsavan.toolutils.isEmpty
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.io.IOException

class XKtClient(val mWeb: WebKt): WebViewClient() {



    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        mWeb.onLoadStart()
    }


    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        val tm = System.currentTimeMillis()

        val url = request.url.toString()

        val r = getLocalResFile(url)
        if(r != null) {
            return r
        }
        // A true result answers the request with a response whose type, encoding and data are all
        // null, so nothing is fetched.
        if(mWeb.onLoadRes(url,request.requestHeaders)){
            return WebResourceResponse(null,null, null)
        }
        // Returning null lets the web view fetch the resource itself.
        return null

    }

    override fun onFormResubmission(view: WebView?, don: Message?, resend: Message?) {
        super.onFormResubmission(view, don, resend)
    }

    override fun onReceivedLoginRequest(view: WebView?,realm: String?,account: String?,
        args: String?
    ) {
        super.onReceivedLoginRequest(view, realm, account, args)
    }

    override fun onReceivedHttpAuthRequest(view: WebView?,handler: HttpAuthHandler,host: String?,realm: String?) {
        // The handler is held until the user answers the dialog.
        App.runWithActivity(ReceivedHttpAuthRequestLambda(view,handler))
    }


    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        val b = mWeb.onNewUrl(request.url.toString(),request)
        return b
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // A null url is passed on as an empty string.
        val b = mWeb.onNewUrl(url ?: "",null)
        return b
    }


    // "as" prefix serves a bundled asset, "nt" answers with an empty response
    private fun getLocalResFile(url: String): WebResourceResponse? {
        if (url.isEmpty()) return null
        // When the conversion gives null, there is no local answer.
        val url = WebUtils.toGoogleProxyUrl(url) ?: return null
        // The first two characters of the converted url pick the case.
        val fileType = url.substring(0, 2)
        when(fileType) {
            "as" -> {
                // This drops the two-letter prefix and the character after it, and the rest is
                // used as an asset path.
                val aUrl = url.substring(3)
                return getWebResourceResponse(aUrl)
            }
            "nt" -> {
                return WebResourceResponse(null,null, null)
            }
            else -> {
                return null
            }
        }
    }

    private fun getWebResourceResponse(url: String): WebResourceResponse? {
        var result: WebResourceResponse? = null

        try {
            // The asset stream becomes the response body, always labelled as UTF-8
            // text/javascript.
            result = WebResourceResponse(
                "text/javascript",
                "UTF-8",
                mWeb.ctx.resources.assets.open(url)
            )
        } catch (e: IOException) {
            // Missing asset: no response
        }
        // Null here means shouldInterceptRequest moves on to onLoadRes for this url.
        return result
    }
}
