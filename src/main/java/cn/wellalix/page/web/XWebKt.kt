/*
 * Wraps the X5 WebView as the app's browser page, implementing the WebKt interface with load,
 * settings, touch and long-press behaviour. The constructor wires in page and chrome clients, a
 * WebMx script bridge, download handling and video parameters. ininConfig then maps a
 * WebConfigItem onto WebSettings and cookies. Every non-script load and every reload first calls
 * onStart, which clears the memory cache and installs mWebViewClientExtension and mCallbackClient.
 * These route kernel touch and scroll callbacks back into the view's super_ methods, and the
 * super_onOverScrolled override reports top-of-page and scroll events to the WebEventListener.
 */
package cn.wellalix.page.web

import cn.obsavan.apps.data.AppData
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.ActionMode
import android.view.MotionEvent
import android.view.View

import cn.wellalix.page.web.c.WebConfigItem
import cn.wellalix.page.web.c.WebMx
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.net.NetUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewCallbackClient

import com.tugoubutu.liulanqi.R

import cn.wellalix.page.web.c.WebData
import cn.wellalix.page.web.ElementToolsListener
import cn.wellalix.page.web.WebEventListener

@SuppressLint("ViewConstructor")
class XWebKt : WebView, WebKt {

    /**
     * Touch-down coordinates, kept for use through the WebKt interface.
     */
    override var nDownX = 0F
    override var nDownY = 0F

    override var ctx:Context
    override var config: WebConfigItem
    override var pageSign = ""
    override var enableElementTools: Boolean = false
    override var isUserTouching: Boolean = false
    override var nEventListener: WebEventListener? = null
    override var nSelectTextAction: ActionMode? = null
    override var webData: WebData
    /**
     * Link URL, image src and title of the last long-pressed node; they are filled asynchronously
     * by the Handler in getLongClickListener.
     */
    override var nLckUrl:String? = null
    override var nLckSrc:String? = null
    override var nLckTitle:String? = null

    override var elementToolsListener: ElementToolsListener? = null

    override var getHtmlListener: ((String) -> Unit)? = null

    /**
     * Finished and cleared only by closeActionMode.
     */
    private var mActionMode: ActionMode? = null

    constructor(ctx: Context,listener: WebEventListener,pageSign: String = ""):super(ctx){
        this.pageSign = pageSign
        this.ctx = ctx
        nEventListener = listener
        config = WebConfigItem()
        webData = WebData()
        // 2 is View.OVER_SCROLL_NEVER, so no over-scroll glow is drawn.
        overScrollMode = 2

        webViewClient = XKtClient(this)
        webChromeClient = XKtChromeClient(this)
        webData.mx = WebMx(this)
        // The same WebMx instance is bound under four global names, so page scripts reach the same
        // bridge whichever name they call.
        addJavascriptInterface(webData.mx!!, "mbrowser")
        addJavascriptInterface(webData.mx!!, "mx_browser_obj")
        addJavascriptInterface(webData.mx!!, "webmx")
        addJavascriptInterface(webData.mx!!, "via")
        // With false only the memory cache is cleared and disk cache files are kept.
        clearCache(false)
        clearHistory()
        ininOnTouchListener(this)

        setOnLongClickListener(getLongClickListener())
        // Hands the download to WebUtils with the page's User-Agent packed as a JSON header
        // object. If the current page's HTML is then shorter than 30 characters, the page manager
        // goes back. For example, a 12-character document triggers goBack, while a 30-character
        // one stays.
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            WebUtils.download(null,url?:"",org.json.JSONObject().put("User-Agent",userAgent).toString(),contentDisposition,mimetype,contentLength)
            getHtml {
                if (it.length < 30) {
                    PageMg.goBack()
                }
            }
        }

        this.setVideoFullScreen(ctx, true) //设置点击网页里面的全屏按钮的时候，播放器是否能够全屏
        // The extension is null when the X5 kernel is not active, so video parameters are applied
        // only under X5.
        if (x5WebViewExtension != null) {
            val params = Bundle()
            params.putBoolean("standardFullScreen", false)// true表示标准全屏，false表示X5全屏；不设置默认false，
            params.putBoolean("supportLiteWnd", true)// false：关闭小窗；true：开启小窗；不设置默认true，

            params.putInt("DefaultVideoScreen", 1)// 1：以页面内开始播放，2：以全屏开始播放；不设置默认：1
            x5WebViewExtension.invokeMiscMethod("setVideoParams", params)
        }
    }

    /**
     * The User-Agent has a set order of precedence. PC mode wins, then a non-empty custom
     * userAgent run through NetUtils.processUserAgent; with neither, the current UA is left
     * unchanged.
     */
    override fun ininConfig(c: WebConfigItem) {
        super.ininConfig(c)
        if(AppConfigUtils.hardwareLayer){
            setLayerType(LAYER_TYPE_HARDWARE,null)
        }
        if(config.enablePcMode){
            settings.userAgentString = AppData.pcModeUa
        }else if(c.userAgent?.isNotEmpty() == true){
            settings.userAgentString = NetUtils.processUserAgent(c.userAgent)
        }

        settings.javaScriptEnabled = c.enableJavascript
        settings.setAllowContentAccess(true)
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true //允许js打开窗口为true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true //缩放至屏幕的大小
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.allowFileAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        setHorizontalScrollBarEnabled(false)
        settings.setGeolocationEnabled(true)
        settings.setNeedInitialFocus(true)
        settings.standardFontFamily = "sans-serif" //设置 WebView 的字体，默认字体为 "sans-serif"
        settings.setDefaultFixedFontSize(16) //设置 WebView 字体的大小，默认大小为 16
        settings.setDefaultFontSize(16)
        settings.setMinimumFontSize(10) //设置最小的字体大小为10

        settings.textZoom = AppConfigUtils.textZoom

        settings.defaultTextEncodingName =
            "utf-8"
        // Form data is saved only when the page is not invisible and saving is enabled, so the
        // invisible flag always overrides enableSaveFormData.
        settings.saveFormData = !c.invisible && c.enableSaveFormData//设置软件保存用户表单等数据允许或者禁止


        settings.databaseEnabled = true
        settings.domStorageEnabled = true
        val cacheDirPath =
            context.cacheDir.absolutePath + "/webcache"
        settings.setGeolocationDatabasePath(cacheDirPath) // 设置数据库路径
        settings.setAppCachePath(cacheDirPath)
        settings.allowFileAccess = true
        settings.setAppCacheEnabled(true)

        // Cache mode is chosen in three cases. With enableLoadCache it is cache-else-network.
        // Otherwise an invisible page gets LOAD_NO_CACHE and a normal page gets LOAD_DEFAULT.
        if(c.enableLoadCache){
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK//优先从缓存获取数据
        }else{
            settings.cacheMode = if(c.invisible) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
        }

        settings.blockNetworkImage = c.enableNoPic//图片

        //cookie
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptCookie(true)
        // Third-party cookies follow the per-page config, while first-party cookies are always
        // accepted.
        cookieManager.setAcceptThirdPartyCookies(this,c.enableThirdCookie)

        // Visited-link tracking is turned off for invisible pages; the safe call skips this when
        // there is no X5 settings extension.
        settingsExtension?.setShouldTrackVisitedLinks(!config.invisible)
    }

    /**
     * Drawing is held back for up to 800 ms after loadTime, but only while the page is loading and
     * webData already has content. Example: loaded 300 ms ago, state loading, content present, so
     * the frame is skipped; at 800 ms or once the state is complete, drawing resumes. A loadTime
     * of 0 never suppresses drawing.
     */
    override fun onDraw(canvas: Canvas?) {
        if(webData.loadTime != 0L
            && webData.pageState != PageState.complete
            && webData.content.isNotEmpty()
            && System.currentTimeMillis() - webData.loadTime < 800){
            return
        }
        super.onDraw(canvas)
    }

    /**
     * Called before each load and reload so the callback client and client extension are always
     * installed on the current kernel view.
     */
    override fun onStart() {
        super.onStart()
        clearCache(false)
        setWebViewCallbackClient(mCallbackClient)
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setWebViewClientExtension(mWebViewClientExtension)
        }
    }

    /**
     * removeAllViews runs before destroy; the view must not be used afterwards.
     */
    override fun onKill() {
        super.onKill()
        removeAllViews()
        destroy()
    }

    /**
     * Timers are paused before the view's onPause and resumed only after onResume, so script
     * timers never run while the page is marked paused.
     */
    override fun onPause() {
        webData.paused = true
        super.pauseTimers()

        super.onPause()
    }

    override fun onResume() {
        webData.resume()
        super.onResume()

        super.resumeTimers()
    }

    //关闭ActionMode（文本选择菜单）
    private fun closeActionMode() {
        mActionMode?.finish()
        mActionMode = null
    }

    /*** 创建事件监听 */
    fun getLongClickListener(): OnLongClickListener? {
        return OnLongClickListener { view ->
            if(enableElementTools){
                //元素审查模式不处理
                return@OnLongClickListener true
            }
            // requestFocusNodeHref fills msg.data with url, src and title and delivers it to this
            // Handler, which copies them into the nLck fields. Delivery can happen after the
            // listener returns.
            val msg = Message()
            msg.target = Handler { _ ->
                nLckUrl = msg.data.getString("url")
                nLckSrc = msg.data.getString("src")
                nLckTitle = msg.data.getString("title")
                false
            }
            requestFocusNodeHref(msg)
            // Returning false for edit text, geo and unknown hits leaves the press to default
            // handling such as text selection; every other branch shows a menu and consumes it.
            when (hitTestResult?.type) {
                HitTestResult.EDIT_TEXT_TYPE -> {
                    return@OnLongClickListener false
                }
                HitTestResult.GEO_TYPE -> {
                    return@OnLongClickListener false
                }
                // Image links get both link and image entries. Plain images get image entries
                // only, plain links get link entries, and any other hit gets only the last two
                // entries.
                HitTestResult.SRC_IMAGE_ANCHOR_TYPE ->{
                    showMenu(
                        App.getString2(R.string.新窗口打开)
                        ,App.getString2(R.string.后台打开)
                        ,App.getString2(R.string.复制链接)
                        ,App.getString2(R.string.查看图片)
                        ,App.getString2(R.string.保存图片)
                        ,App.getString2(R.string.识别二维码)
                        ,App.getString2(R.string.复制图片地址)
                        ,App.getString2(R.string.标记为广告)
                        ,App.getString2(R.string.审查元素)
                        ,App.getString2(R.string.页内查找)
                    )
                }
                HitTestResult.IMAGE_TYPE -> {
                    showMenu(
                        App.getString2(R.string.查看图片)
                        ,App.getString2(R.string.保存图片)
                        ,App.getString2(R.string.复制图片地址)
                        ,App.getString2(R.string.标记为广告)
                        ,App.getString2(R.string.审查元素)
                        ,App.getString2(R.string.页内查找)
                    )
                }
                HitTestResult.UNKNOWN_TYPE -> {
                    return@OnLongClickListener false
                }
                HitTestResult.SRC_ANCHOR_TYPE -> showMenu(
                    App.getString2(R.string.新窗口打开)
                    ,App.getString2(R.string.后台打开)
                    ,App.getString2(R.string.自由复制)
                    ,App.getString2(R.string.复制链接)
                    ,App.getString2(R.string.审查元素)
                    ,App.getString2(R.string.页内查找)
                )
                else-> showMenu(
                    App.getString2(R.string.审查元素)
                    ,App.getString2(R.string.页内查找)
                )
            }
            true
        }
    }

    /**
     * Receives X5 kernel view callbacks and forwards touch and scroll ones to mCallbackClient, so
     * they end in this view's super_ handlers. invalidate and onReceivedViewSource do nothing.
     */
    val mWebViewClientExtension: IX5WebViewClientExtension = object : ProxyWebViewClientExtension() {
        override fun onReceivedViewSource(s: String) {
        }

        override fun onResponseReceived(request: WebResourceRequest, response: WebResourceResponse, i: Int) {
            super.onResponseReceived(request, response, i)

            request.requestHeaders?.forEach { (t, u) ->
            }
            response.responseHeaders?.forEach { (t, u) ->
            }

        }

        override fun dispatchTouchEvent(event: MotionEvent, webView: View): Boolean {
            return mCallbackClient.dispatchTouchEvent(event, webView)
        }

        override fun onTouchEvent(motionEvent: MotionEvent, webView: View): Boolean {
            return mCallbackClient.onTouchEvent(motionEvent, webView)
        }

        override fun onInterceptTouchEvent(motionEvent: MotionEvent, webView: View): Boolean {
            return mCallbackClient.onInterceptTouchEvent(motionEvent, webView)
        }

        override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int, webView: View) {
            mCallbackClient.onScrollChanged(l, t, oldl, oldt, webView)
        }

        override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean, webView: View) {
            mCallbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, webView)
        }

        override fun computeScroll(webView: View) {
            mCallbackClient.computeScroll(webView)
        }

        override fun invalidate() {
        }

        override fun overScrollBy(deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean, view: View): Boolean {
            return mCallbackClient.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, view)
        }

        // Asks the user before auto-playing audio. The JsResult is confirmed on the positive
        // button and cancelled on the neutral button or on dismissal; returning true marks the
        // prompt as handled here.
        override fun notifyAutoAudioPlay(url: String, result: JsResult): Boolean {
            val builder = AlertDialog.Builder(this@XWebKt.context)
            builder.setTitle("提示")
            builder.setMessage("音乐自动播放提示!")
            builder.setPositiveButton("确定"){
                dialog, which -> result.confirm()
            }
            builder.setNeutralButton("取消") { dialog, which -> result.cancel() }
            builder.setOnCancelListener { result.cancel() }
            builder.show()
            return true
        }
    }

    /**
     * onStart runs first so the cache is cleared and clients are reinstalled before the page
     * reloads.
     */
    override fun reload() {
        onStart()
        super.reload()
    }

    /**
     * Both the stored config and the live setting are updated, then the page reloads so already
     * loaded images are affected.
     */
    override fun setNoPicMode(noPic:Boolean){
        config.enableNoPic = noPic
        settings.blockNetworkImage = noPic
        reload()
    }

    /**
     * Assigning a UA reloads the page at once so the new value is sent.
     */
    override var ua: String
        get() = settings?.userAgentString ?: ""
        set(ua) {
            settings?.userAgentString = ua
            reload()
        }

    override fun loadData(data: String, mimeType: String?, encoding: String?) {
        // Raw data carries no URL, so webData keeps the view's current URL, or an empty string
        // when there is none.
        webData.updateUrl(url ?: "")
        onStart()
        super.loadData(data, mimeType, encoding)
    }

    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        webData.updateUrl(baseUrl?:"")
        onStart()
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    /**
     * javascript: URLs skip the URL update and onStart, so running a script does not reset page
     * tracking or clear the cache.
     */
    override fun loadUrl(url: String) {
        if(!url.startsWith("javascript")) {
            webData.updateUrl(url)
            onStart()
        }
        super.loadUrl(url)
    }

    /**
     * There are four routes. A non-empty referer with no post data sends a GET with a trimmed
     * Referer header. Post data goes through postUrl. With neither, and for any javascript: URL,
     * referer and post data are ignored and a plain loadUrl is made.
     */
    override fun loadUrl(url: String, referer: String, postData: String?) {
        if(!url.startsWith("javascript")) {
            webData.updateUrl(url)
            onStart()

            // postUrl takes no headers, so POST data goes out without the referer.
            if(referer.isNotEmpty() && postData.isNullOrEmpty()) {
                val mapsForLoadUrl = HashMap<String, String>()
                mapsForLoadUrl["Referer"] = referer.trim()
                super.loadUrl(url, mapsForLoadUrl)
                return
            }
            if(!postData.isNullOrEmpty()){
                super.postUrl(url, postData.toByteArray())
                return
            }
        }
        super.loadUrl(url)
    }

    /**
     * When enableTouchBack is off, both directions report false even when history exists.
     */
    override fun canGoBack(): Boolean {
        return if(!config.enableTouchBack) false else super.canGoBack()
    }

    override fun canGoForward(): Boolean {
        return if(!config.enableTouchBack) false else super.canGoForward()
    }

    /**
     * Runs the script through App.runOnActivity with a no-op result callback, delegating to the
     * two-argument overload.
     */
    override fun evaluateJavascript(str: String) {
        App.runOnActivity {
            evaluateJavascript(str){}
        }
    }

    /**
     * Before the default action mode starts, the main activity gets a callback that routes mode
     * changes to onChangeActionContent; the typed overload below does the same.
     */
    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        App.runOnMainActivity {
            it.mActionModeCallback = { mode -> onChangeActionContent(mode) }
        }
        return super.startActionMode(callback)
    }

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        App.runOnMainActivity {
            it.mActionModeCallback = { mode -> onChangeActionContent(mode) }
        }
        return super.startActionMode(callback, type)
    }

    /**
     * Bridges kernel callbacks to the super_ methods.
     */
    private val mCallbackClient: CallbackClient = CallbackClient()

    /**
     * Every over-scroll marks the user as touching. A vertical clamp at scrollY 0 reports
     * scrollToTop; any other over-scroll reports scroll(0f, 0f). With touch-back enabled, the
     * parent may intercept only when the horizontal scroll is clamped, so sideways swipes reach it
     * only at a horizontal edge.
     */
    override fun super_onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        isUserTouching = true
        if(clampedY && scrollY == 0){
            nEventListener?.scrollToTop()
        }else{
            nEventListener?.scroll(0f,0f)
        }
        if(config.enableTouchBack){
            parent.requestDisallowInterceptTouchEvent(!clampedX)
        }
        super.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    /**
     * Each method calls the matching super_ method of this view, bypassing the X5 callback layer
     * so default scrolling and touch handling still run; invalidate does nothing.
     */
    inner class CallbackClient : WebViewCallbackClient {
        override fun dispatchTouchEvent(event: MotionEvent, webView: View): Boolean {
            return super_dispatchTouchEvent(event)
        }

        override fun onTouchEvent(event: MotionEvent, webView: View): Boolean {
            return super_onTouchEvent(event)
        }

        override fun onInterceptTouchEvent(event: MotionEvent, webView: View): Boolean {
            return super_onInterceptTouchEvent(event)
        }

        override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean, webView: View) {
            super_onOverScrolled(scrollX,scrollY,clampedX,clampedY)
        }

        override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int, webView: View) {
            super_onScrollChanged(l, t, oldl, oldt)
        }

        override fun computeScroll(webView: View) {
            super_computeScroll()
        }

        override fun invalidate() {

        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        override fun overScrollBy(deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean, webView: View): Boolean {
            return super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent)
        }
    }

}
