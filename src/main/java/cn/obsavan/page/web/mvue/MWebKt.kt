/*
 * A WebView that carries the WebKt state fields and routes its loads, long presses and lifecycle
 * through them. Every non-script load first records its address in webData and calls onStart.
 * ininConfig maps a WebConfigItem onto the WebView settings and cookies. Pause and resume set
 * webData's flag and the WebView timers. onKill removes the children and destroys the view, and
 * the view must not be used after that.
 */
package cn.obsavan.page.web.mvue

import cn.obsavan.apps.data.AppData
import android.annotation.SuppressLint
import android.content.Context
import android.view.ActionMode
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import cn.wellalix.page.web.ElementToolsListener
import cn.wellalix.page.web.MVueChromeClient
import cn.wellalix.page.web.WebEventListener
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.c.WebConfigItem
import cn.wellalix.page.web.c.WebMx
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.net.NetUtils
import com.tugoubutu.liulanqi.R
import cn.wellalix.page.web.c.WebData

/**
 * The web page engine on the system WebView (XWebKt is the same on Tencent X5): the WebKt
 * behaviour, with MVueClient and MVueChromeClient as its clients.
 */
@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
class MWebKt(override var ctx: Context, listener: WebEventListener, override var pageSign: String = "") :
    WebView(ctx), WebKt {

    override var nDownX = 0F
    override var nDownY = 0F
    override var config: WebConfigItem = WebConfigItem()
    override var enableElementTools: Boolean = false
    override var isUserTouching: Boolean = false
    override var nEventListener: WebEventListener? = listener
    override var nSelectTextAction: ActionMode? = null
    override var webData: WebData = WebData()
    override var nLckUrl: String? = null
    override var nLckSrc: String? = null
    override var nLckTitle: String? = null
    override var elementToolsListener: ElementToolsListener? = null
    override var getHtmlListener: ((String) -> Unit)? = null

    /**
     * Setting the user agent reloads the page so the new agent takes effect.
     */
    override var ua: String
        get() = settings.userAgentString ?: ""
        set(value) {
            settings.userAgentString = value
            reload()
        }

    init {
        overScrollMode = OVER_SCROLL_NEVER
        webViewClient = MVueClient(this)
        webChromeClient = MVueChromeClient(this)
        webData.mx = WebMx(this)
        // One WebMx object is exposed to page scripts under four names.
        addJavascriptInterface(webData.mx!!, "mbrowser")
        addJavascriptInterface(webData.mx!!, "mx_browser_obj")
        addJavascriptInterface(webData.mx!!, "webmx")
        addJavascriptInterface(webData.mx!!, "via")
        ininOnTouchListener(this)
        setOnLongClickListener(getLongClickListener())
        // A download hands WebUtils the address, the user agent as a JSON header object and the
        // file details. If getHtml then returns fewer than 30 characters, the app goes back a
        // page.
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            WebUtils.download(null, url ?: "", org.json.JSONObject().put("User-Agent", userAgent).toString(), contentDisposition, mimetype, contentLength)
            getHtml {
                if (it.length < 30) {
                    PageMg.goBack()
                }
            }
        }
    }

    override fun ininConfig(cf: WebConfigItem) {
        super.ininConfig(cf)
        // The hardware layer is only switched on here, never off.
        if (AppConfigUtils.hardwareLayer) setLayerType(LAYER_TYPE_HARDWARE, null)
        // PC mode wins over a custom user agent. With neither, the current agent is kept.
        if (config.enablePcMode) {
            settings.userAgentString = AppData.pcModeUa
        } else if (cf.userAgent?.isNotEmpty() == true) {
            settings.userAgentString = NetUtils.processUserAgent(cf.userAgent)
        }
        settings.javaScriptEnabled = cf.enableJavascript
        settings.allowContentAccess = true
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.allowFileAccess = true
        settings.setGeolocationEnabled(true)
        settings.textZoom = AppConfigUtils.textZoom
        settings.defaultTextEncodingName = "utf-8"
        settings.databaseEnabled = true
        settings.domStorageEnabled = true
        // enableLoadCache comes first, then invisible turns caching off, and otherwise the default
        // mode is used.
        settings.cacheMode = if (cf.enableLoadCache) WebSettings.LOAD_CACHE_ELSE_NETWORK
            else if (cf.invisible) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
        settings.blockNetworkImage = cf.enableNoPic
        val cookieManager = CookieManager.getInstance()
        // Cookies are accepted for the whole app. Third-party cookies follow the config for this
        // view.
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(this, cf.enableThirdCookie)
    }

    override fun onKill() {
        super.onKill()
        // The children are removed before destroy, and the view is unusable afterwards.
        removeAllViews()
        destroy()
    }

    override fun onPause() {
        webData.paused = true
        // pauseTimers pauses the timers of every WebView in the process, not only this one.
        pauseTimers()
        super.onPause()
    }

    override fun onResume() {
        webData.resume()
        super.onResume()
        resumeTimers()
    }

    private fun getLongClickListener(): OnLongClickListener = OnLongClickListener {
        // While element tools are on, a long press is consumed and no menu opens.
        if (enableElementTools) return@OnLongClickListener true
        val result = hitTestResult
        // Both long-press targets get the hit test's extra, the link or image address under the
        // finger.
        nLckSrc = result.extra
        nLckUrl = result.extra
        // The menu depends on the hit type: an image link gets the full list, an image the image
        // items, a text link the link items. Edit, geo and unknown types return false, so the
        // press goes on to default handling; any other type gets inspect and find in page.
        when (result.type) {
            HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> showMenu(
                App.getString2(R.string.新窗口打开), App.getString2(R.string.后台打开),
                App.getString2(R.string.复制链接), App.getString2(R.string.查看图片),
                App.getString2(R.string.保存图片), App.getString2(R.string.识别二维码),
                App.getString2(R.string.复制图片地址), App.getString2(R.string.标记为广告),
                App.getString2(R.string.审查元素), App.getString2(R.string.页内查找)
            )
            HitTestResult.IMAGE_TYPE -> showMenu(
                App.getString2(R.string.查看图片), App.getString2(R.string.保存图片),
                App.getString2(R.string.识别二维码), App.getString2(R.string.复制图片地址),
                App.getString2(R.string.标记为广告), App.getString2(R.string.审查元素),
                App.getString2(R.string.页内查找)
            )
            HitTestResult.SRC_ANCHOR_TYPE -> showMenu(
                App.getString2(R.string.新窗口打开), App.getString2(R.string.后台打开),
                App.getString2(R.string.自由复制), App.getString2(R.string.复制链接),
                App.getString2(R.string.审查元素), App.getString2(R.string.页内查找)
            )
            HitTestResult.EDIT_TEXT_TYPE, HitTestResult.GEO_TYPE, HitTestResult.UNKNOWN_TYPE ->
                return@OnLongClickListener false
            else -> showMenu(App.getString2(R.string.审查元素), App.getString2(R.string.页内查找))
        }
        true
    }

    override fun reload() {
        // onStart runs before each reload, as it does before each load.
        onStart()
        super.reload()
    }

    override fun setNoPicMode(noPic: Boolean) {
        config.enableNoPic = noPic
        settings.blockNetworkImage = noPic
        reload()
    }

    override fun loadData(data: String, mimType: String?, encoding: String?) {
        // Data has no address of its own, so webData keeps the current URL.
        webData.updateUrl(url ?: "")
        onStart()
        super.loadData(data, mimType, encoding)
    }

    override fun loadUrl(url: String) {
        // javascript URLs run without recording an address or calling onStart.
        if (!url.startsWith("javascript")) {
            webData.updateUrl(url)
            onStart()
        }
        super.loadUrl(url)
    }

    override fun loadUrl(url: String, referer: String, title: String?) {
        if (!url.startsWith("javascript")) {
            webData.updateUrl(url)
            onStart()
            // A Referer header is sent, trimmed, only when it is not empty. An empty referer, or a
            // javascript URL, loads with no extra headers.
            if (referer.isNotEmpty()) {
                super.loadUrl(url, hashMapOf("Referer" to referer.trim()))
                return
            }
        }
        super.loadUrl(url)
    }

    /**
     * Back and forward report false while touch back is off, even when there is history.
     */
    override fun canGoBack(): Boolean = config.enableTouchBack && super.canGoBack()

    override fun canGoForward(): Boolean = config.enableTouchBack && super.canGoForward()

    override fun evaluateJavascript(script: String) {
        // The script runs through App.runOnActivity with no result callback.
        App.runOnActivity { evaluateJavascript(script, null) }
    }

    override fun findNext(forward: Boolean) = super.findNext(forward)

    override fun findAllAsync(keyword: String) = super.findAllAsync(keyword)

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        // Any overscroll marks the user as touching. Overscroll clamped at vertical position 0
        // tells the listener scrollToTop; any other reports a zero scroll. With touch back on, the
        // parent may intercept only when the scroll is clamped horizontally, so sideways swipes
        // reach it only at a side edge.
        isUserTouching = true
        if (clampedY && scrollY == 0) nEventListener?.scrollToTop() else nEventListener?.scroll(0f, 0f)
        if (config.enableTouchBack) parent?.requestDisallowInterceptTouchEvent(!clampedX)
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }
}
