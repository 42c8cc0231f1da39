/*
 * Defines the shared behaviour of a web page view, which any implementing class must also be an
 * Android View because the code casts itself to View to change visibility, draw and post
 * callbacks. Page-load hooks (onStart, onLoadStart, onLoadBodyEnd, onLoadComplete) move webData
 * through its PageState values and queue script injection, colour sampling and listener callbacks
 * on App's fixed thread. onNewUrl decides whether a navigation proceeds, and onLoadRes decides
 * whether a resource is blocked and classifies each recorded one on a background thread. Touch
 * coordinates recorded by the touch listener feed the element tools and the long-press menu.
 */
package cn.wellalix.page.web

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.ActionMode
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import androidx.core.view.drawToBitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import cn.wellalix.page.web.c.WebConfigItem
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.toolutils.TimerCounter
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.substringAfterLast
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.utils.AssetUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.download.DownloadUtils
import cn.obsavan.utils.pw.Pw
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R
import cn.wellalix.page.web.ElementToolsListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import cn.wellalix.page.web.c.WebData
import cn.wellalix.page.web.WebEventListener
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import kotlin.math.abs

/**
 * Most state lives in the implementing class through these abstract properties, while the default
 * methods hold the shared logic, so an implementer only supplies storage and the raw WebView
 * calls.
 */
interface WebKt {
    var ctx:Context
    fun getUrl():String?
    fun getTitle():String?
    val pageSign:String
    //获取参数
    var config:WebConfigItem
    var webData: WebData
    /**
     * Raw screen coordinates of the last ACTION_DOWN. They are reused later as the anchor for the
     * long-press menu and, after conversion to dp, as the point passed to
     * document.elementFromPoint.
     */
    var nDownX:Float
    var nDownY:Float
    /**
     * Image source and link of the long-pressed element. showMenu reads them and returns early
     * from an action when the needed one is null.
     */
    var nLckSrc:String?
    var nLckUrl:String?
    var nLckTitle:String?
    var ua:String
    /**
     * Holds the live text-selection mode so that closeCopyAction can finish it later.
     */
    var nSelectTextAction:ActionMode?

    var isUserTouching:Boolean
    /**
     * While true, a tap selects the element under the finger instead of going to the page, and
     * onNewUrl cancels every navigation.
     */
    var enableElementTools:Boolean

    fun getCallbackListener(): WebEventListener? {return null}

    var elementToolsListener: ElementToolsListener?
    var nEventListener: WebEventListener?

    var getHtmlListener: ((String) -> Unit)?

    fun loadUrl(url:String)
    fun loadUrl(url:String,referer:String,title:String? = null)
    fun loadData(data:String,mimType:String?,encoding:String?)
    fun evaluateJavascript(script: String)
    fun canGoForward():Boolean
    fun goForward()
    fun canGoBack():Boolean
    fun goBack()
    fun reload()
    fun onPause()
    fun onResume()
    fun findAllAsync(keyword: String)
    fun findNext(forward:Boolean)
    fun setNoPicMode(noPic:Boolean)

    fun ininConfig(cf: WebConfigItem){
         config = cf
    }

    @SuppressLint("ClickableViewAccessibility")
    fun ininOnTouchListener(view: View){
        // The listener returns false in every branch except a tap with element tools on, so the
        // web view still gets normal scrolling and clicks.
        view.setOnTouchListener { _, event ->
            if(event.action == MotionEvent.ACTION_DOWN){
                // Only a fully loaded page keeps the parent from stealing the gesture; during
                // loading the parent container may intercept, for example to scroll or swipe.
                if (webData.pageState == PageState.complete){
                    view.parent.requestDisallowInterceptTouchEvent(true)
                }else{
                    view.parent.requestDisallowInterceptTouchEvent(false)
                }
                nEventListener?.scroll(0F,0F)
                nDownX = event.rawX
                nDownY = event.rawY
                // isUserTouching is cleared on each new press and set by ACTION_MOVE once the
                // finger has travelled far enough, so it means "this gesture is a drag".
                isUserTouching = false
            }else if (event.action == MotionEvent.ACTION_UP){
                // A press that never moved past the threshold counts as a tap. The element under
                // the original down point is sent to the page script and the event is consumed.
                if (enableElementTools && !isUserTouching){
                    evaluateJavascript("t_change_element(document.elementFromPoint(${DimenUtils.px2dp(nDownX.toInt())},${DimenUtils.px2dp(nDownY.toInt())}))")
                    return@setOnTouchListener true
                }
            }else if (event.action == MotionEvent.ACTION_MOVE){
                if(isUserTouching) return@setOnTouchListener false
                // More than 10 raw pixels on either axis counts as a drag. For example, a down at
                // (200,300) and a move to (205,312) gives dy 12, so this becomes true and stays
                // true until the next ACTION_DOWN.
                isUserTouching = abs(event.rawX - nDownX) > 10 || abs(event.rawY - nDownY) > 10
            }
            false
        }
    }

    /**
     * Does nothing when no selection mode is held, so calling it twice is harmless.
     */
    fun closeCopyAction(){
        nSelectTextAction?.let {
            it.finish()
            nSelectTextAction = null
        }
    }

    /**
     * 长按事件
     */
    fun onChangeActionContent(mode: ActionMode){
        nSelectTextAction = mode
        val menu = mode.menu
        var hasApp = false
        val iSearch = App.getString2(R.string.网页搜索)
        val iFanyi = App.getString2(R.string.翻译)
        // Items with a non-zero id other than web search stay visible, except translate.
        // Intent-based items stay only when their package matches the app's own package name
        // string. Every remaining item is hidden.
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId != 0 && item.title != iSearch) {
                if (item.title == iFanyi) item.isVisible = false else {
                    item.isVisible = true
                }
            } else if(item.intent != null){
                val pkg: String = item.intent?.component?.packageName ?: ""
                // Finding the app's own intent item is the only way hasApp becomes true, and that
                // flag is what adds the extra translate entry below.
                if (pkg != App.getString2(R.string.pack_name)){
                    item.isVisible = false
                }  else {
                    hasApp = true
                    item.isVisible = true
                }
            } else {
                item.isVisible = false
            }
            // Each item gets a click listener. The finally block re-sends window focus to the mode
            // on every click, even after finishing it for the one special id. Returning false lets
            // the system's default action run for all other items.
            item.setOnMenuItemClickListener { item ->
                try {
                    if(item.itemId == 34275983){
                        mode.finish()
                        return@setOnMenuItemClickListener true
                    }
                } finally {
                    mode.onWindowFocusChanged(true)
                }
                return@setOnMenuItemClickListener false
            }


        }
        // The added entry runs a script that reads the page selection through three fallbacks and
        // hands it to the injected webmx bridge with type 2. It returns false so the mode's normal
        // click handling still runs.
        if(hasApp){
            menu.add("翻译").
            setOnMenuItemClickListener {
                evaluateJavascript("(function getSelectedText() {" +
                        "var txt = '';" +
                        "var type = 2;" +
                        "if (window.getSelection != null) {" +
                        "txt = window.getSelection().toString();" +
                        "} else if (window.document.getSelection) {" +
                        "txt = window.document.getSelection().toString();" +
                        "} else if (window.document.selection) {" +
                        "txt = window.document.selection.createRange().text;" +
                        "}" +
                        "window.webmx.longTextCallBack(type,txt);" +
                        "})()")

                return@setOnMenuItemClickListener false
            }
            mode.onWindowFocusChanged(true)
        }
    }

    /**
     * Runs the block on App's fixed thread, but only if the page has not reached PageState.kill by
     * the time the block runs. Work queued before a kill is dropped.
     */
    fun getChildThread(r: () -> Unit){
        App.runOnFixedThread {
            if(webData.pageState != PageState.kill){
                r.invoke()
            }
        }
    }

    /**
     * Resets the per-load flags before anything is posted. A stale timer from the previous page
     * stops calling checkChange, and jsReady false forces putStateScript to re-inject the base
     * script.
     */
    fun onLoadStart(){
        webData.updateState(PageState.start)
        webData.startTime = System.currentTimeMillis()
        webData.timerCounter?.stop()
        webData.jsReady = false
        webData.pendingNav = false
        // These are two separate posts, so start-state scripts are queued ahead of the listener's
        // onLoadStart.
        App.runOnFixedThread { putScript(PageState.start) }
        App.runOnFixedThread { nEventListener?.onLoadStart() }
    }

    /**
     * The state is updated right away on the calling thread. Script injection, colour sampling,
     * listener notification and auto-translate are queued from inside a fixed-thread task, so they
     * run after it.
     */
    fun onLoadBodyEnd(){
        webData.updateState(PageState.body)
        App.runOnFixedThread {
            App.runOnFixedThread { putScript(PageState.body) }
            App.runWhenReady { getHeadColor() }
            App.runOnFixedThread { nEventListener?.onLoadBodyEnd() }
            if (config.enableAutoFanyi){
                WebUtils.enableGoogleTranslate(this)
            }
        }
    }

    /**
     * Like onLoadBodyEnd, but it also starts the change-check timer and tells the listener that
     * loading finished, on the activity thread, passing this as the View.
     */
    fun onLoadComplete(){
        webData.updateState(PageState.complete)
        App.runOnFixedThread {
            App.runOnFixedThread { putScript(PageState.complete) }
            App.runWhenReady { getHeadColor() }
            App.runOnFixedThread { nEventListener?.onLoadComplete() }
            App.runOnFixedThread { onProgressComplete() }
        }
        App.runOnActivity { nEventListener?.onFinished(this as View, getUrl()) }
    }

    /**
     * Marks the current page as shown and makes the web view visible; reason names the caller
     * (e.g. "onProgressChanged").
     */
    fun show(reason: String){
        webData.isShow = true
        App.runOnActivity { (this as View).visibility = View.VISIBLE }
    }

    /**
     * Reuses the running counter if one exists, otherwise creates one and stores it in webData.
     * finish() clears the field so the next completion builds a fresh one. Each tick asks the page
     * script to run checkChange().
     */
    fun onProgressComplete(){
        val m = webData.timerCounter ?: TimerCounter().apply {
            webData.timerCounter = this
        }
        m.listener = object : TimerCounter.CountListener{
            override fun finish() {
                webData.timerCounter = null
            }
            override fun count(i: Int) {
                evaluateJavascript("checkChange()")
            }
        }
        // The arguments go straight to TimerCounter.startCounting, and their meaning is defined
        // there.
        m.startCounting(5,100)
    }

    /**
     * The ad switches are read on the calling thread before the rule matching is queued, so the
     * matching sees current switches.
     */
    fun onStart(){
        webData.onPageStart()
        nEventListener?.onStart()
        try {
            (this as View).parent?.requestDisallowInterceptTouchEvent(false)
        }catch (e:Exception){
        }
        if(config.enableAdblock) AdManager.readSwitches()
        getChildThread {
            if(config.enableAdblock){
                val ls = AdManager.matchAdRules(webData.url)
                // adRuleText gets one line per matched rule, each ending in a newline. For rules
                // r1 and r2 it becomes "r1\nr2\n". upAdSize later counts these lines.
                val s = StringBuilder("")
                ls?.forEach {
                    s.append(it.e).append("\n")
                }
                webData.adRuleText = s.toString()
            }
        }
    }

    /**
     * Returning true blocks the resource. The listener is asked first, but loadMode 1 returns
     * false before the try, so in that mode nothing is recorded either.
     */
    fun onLoadRes(resUrl: String, requestHeaders: Map<String, String>?): Boolean{
        val handled = nEventListener?.onLoadRes(resUrl)
        if (config.loadMode == 1) return false
        val item = WebResItem()
        // The finally block runs after every return inside the try, so each request past the
        // loadMode check is recorded once, whether blocked or not. item.adReg is set before the
        // background task reads it.
        try {
            if (handled == true) return true
            if (!config.enableAdblock) return false
            if (isEmpty(webData.url)) return false
            // With enableLM set, every resource whose host differs from the page's host is blocked
            // without consulting ad rules.
            if (config.enableLM && UrlUtils.getHost(resUrl) != UrlUtils.getHost(webData.url)) return true
            item.adReg = AdManager.findRule(resUrl, webData.url)
            return item.adReg != null
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            // 在子线程中识别资源类型并记录
            getChildThread {
                item.url = resUrl
                if (resUrl.startsWith("http")) {
                    // The header lookup tries only two spellings of the name. The MIME part is
                    // taken before ';', then before ',', and falls back to the whole value when
                    // the helper returns null.
                    val contentType = requestHeaders?.get("Content-Type") ?: requestHeaders?.get("Content-type")
                    if (contentType != null) {
                        item.fileType = substringBefore(contentType, ";") ?: substringBefore(contentType, ",") ?: contentType
                    }
                    if (item.fileType.isEmpty()) {
                        try {
                            // This only runs when no Content-Type header gave a type, and guesses
                            // from the URL's file name.
                            val type = URLConnection.guessContentTypeFromName(resUrl)
                            if (type != null) {
                                item.fileType = type
                                if (item.fileType.startsWith("video/")) {
                                    if (item.fileType.contains("mp4") || item.fileType.contains("avi")) {
                                        // For mp4 or avi guesses the server is asked for the real
                                        // type with a 1500 ms read timeout. A reply starting with
                                        // "text/html;" is still treated as mp4. Any exception in
                                        // this block is swallowed and the guessed type is kept.
                                        val connection = URL(item.url).openConnection()
                                        try {
                                            connection.readTimeout = 1500
                                            item.fileType = connection.contentType ?: ""
                                        } finally {
                                            (connection as? HttpURLConnection)?.disconnect()
                                        }
                                        if (item.fileType.startsWith("text/html;")) {
                                            item.fileType = "video/mp4"
                                        }
                                    }
                                } else if (item.fileType == "audio/x-mpegurl") {
                                    putVideoSpeedJavaScript()
                                } else if (item.fileType.trim() == "" || item.fileType.equals("text/html", true)) {
                                    // An empty or text/html guess is handed to
                                    // UrlUtils.parseVideoType, and its callback rewrites the type
                                    // as video/<detected type>.
                                    UrlUtils.parseVideoType(item.url, null) { link, videoType ->
                                        item.fileType = "video/$videoType"
                                        putVideoSpeedJavaScript()
                                    }
                                }
                                if (item.fileType.startsWith("video")) {
                                    putVideoSpeedJavaScript()
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                    if (item.fileType.isEmpty()) {
                        requestHeaders?.get("Accept")?.let { accept ->
                            val parts = accept.split(",")[0].split("/")
                            if (parts.size == 2 && parts[0] != "*") {
                                item.fileType = parts[0] + "/*"
                            }
                        }
                    }
                    if (item.fileType.isEmpty()) {
                        // The last fallback is the URL extension. "PNG" becomes ".png" for the
                        // lookup, but an extension already starting with "." keeps its case. The
                        // table is searched linearly for a pair whose first entry equals it.
                        var ext = UrlUtils.getExtension(resUrl)
                        if (ext != null && ext.isNotEmpty()) {
                            if (!ext.startsWith(".")) {
                                ext = "." + ext.lowercase()
                            }
                            var mime: String? = null
                            for (i in AssetUtils.mimeTypes.indices) {
                                if (ext == AssetUtils.mimeTypes[i][0]) {
                                    mime = AssetUtils.mimeTypes[i][1]
                                    break
                                }
                            }
                            if (mime != null) {
                                item.fileType = mime
                            }
                        }
                    }
                }
                // Only blocked resources raise adCount, and each one refreshes the reported total.
                if (item.adReg != null) {
                    webData.adCount++
                    upAdSize()
                }
                // resList is also cleared by onKill on another thread, so additions go through the
                // shared WebUtils write lock.
                WebUtils.writeLock.lock()
                webData.resList.add(item)
                WebUtils.writeLock.unlock()
                nEventListener?.onLoadResEnd(item, requestHeaders)
            }
        }
    }


    /**
     * Returning true cancels the navigation in the WebView. Element tools short-circuit everything
     * below.
     */
    fun onNewUrl(url:String,request:Any?):Boolean{
        // Returning true cancels the navigation. The adblock check runs only when adblock is on
        // and the URL does not contain "sogou.com", and a matching rule cancels with an optional
        // toast.
        if (enableElementTools) return true
        //拦截跳转
        if(config.enableAdblock && !url.contains("sogou.com")){
            AdManager.findRule(url,webData.url)?.let {
                if(AppConfigUtils.showInterceptToast){
                    App.echo(App.getString2(R.string.跳转被拦截)+" - "+url)
                }
                return true
            }
        }
        // Navigation to a different URL from a page that already has one is routed here. Loading
        // the same URL, or the first load, simply records the URL and lets the WebView continue.
        if(webData.url != url && webData.url != "" ){
            var scheme = ""
            if (!isEmpty(url)){
                substringBefore(url,":")?.let {
                    //只取不含 / ? = . 的协议名
                    if (!it.contains("/") && !it.contains("?") && !it.contains("=") && !it.contains(".")){
                        scheme = it
                    }
                }
            }
            if(scheme == "http" || scheme == "https"){
                var check = true
                // The same checks are applied to both the platform and the tencent smtt request
                // types. Script-driven navigations without a user gesture proceed in place. On API
                // 24 and above, redirects are reloaded through loadUrl and the original is
                // cancelled.
                if(request is WebResourceRequest){
                    if(!request.hasGesture()){
                        webData.updateUrl(url)
                        return false
                    }
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        if(request.isRedirect){
                            loadUrl(url)
                            return true
                        }
                    }
                }else if(request is com.tencent.smtt.export.external.interfaces.WebResourceRequest){
                    if(!request.hasGesture()){
                        webData.updateUrl(url)
                        return false
                    }
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                        if (request.isRedirect){
                            loadUrl(url)
                            return true
                        }
                    }
                }
                // With no listener, check stays true, so the navigation is cancelled and nothing
                // else loads here. The result is also stored in webData.navAllowed.
                check = nEventListener?.onNewUrl(this as View,url,webData.url) ?: true

                webData.navAllowed = check

                // When the listener declines to handle the URL, this view restarts its load state
                // and loads the URL itself, using the current page URL as referer, with newlines
                // replaced by spaces in both.
                if(!check){
                    onStart()
                    loadUrl(upUrl(url),upUrl(webData.url))
                }
            }else if(scheme == "file" || scheme == "dia" || scheme == "m"){
                // Internal schemes are handed to the app's own loader instead of the WebView.
                Mg.postLoad(url)
            } else {
                if (config.enableThirdAppOpen){
                    nEventListener?.onOpenThireApp(url)
                }
            }
            // Every branch of a cross-URL navigation ends here, so the WebView itself never
            // follows it.
            return true
        }
        webData.updateUrl(url)
        return false
    }

    /**
     * Newlines are turned into spaces so a URL or referer copied with line breaks stays one line;
     * other characters pass through unchanged.
     */
    fun upUrl(url:String):String{
        return url.replace("\n"," ")
    }

    /**
     * Releases per-page data when the page is killed. Background tasks check PageState.kill
     * through getChildThread, so queued tasks skip their work.
     */
    fun onKill(){
        WebUtils.writeLock.lock()
        webData.resList.clear()
        WebUtils.writeLock.unlock()
        webData.adRuleText = ""
        pageSign?.let { WebUtils.scriptCache.remove(it) }
    }

    /**
     * 获取顶部状态栏颜色
     */
    fun getHeadColor(sampleFull:Boolean = AppConfigUtils.sampleHeadColor,
                      sampleBottom:Boolean = AppConfigUtils.sampleBottomColor){
        // Nothing is sampled when both options are off or the view is shorter than 100 px, for
        // example before layout.
        if(!sampleFull && !sampleBottom) return
        val v = this as View
        if(v.height < 100) return
        var bmp: Bitmap? = null
        try {
            if (sampleFull) {
                // Drawing the view onto a 1×1 bitmap keeps only its top-left pixel, which is
                // reported as colour kind 0. The background colour is painted first so transparent
                // content reads as the app background.
                bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
                val canvas = Canvas(bmp)
                canvas.drawColor(App.getColor(R.color.back))
                v.draw(canvas)

                val bottomY = bmp.getPixel(0, 0)
                App.runWhenReady { nEventListener?.colorChanged(0, bottomY) }

                if (!bmp.isRecycled) bmp.recycle()
            }
            if (sampleBottom) {
                // The bottom sample draws the whole view at its size and reports the pixel at x 1
                // on the last row as kind 1. For a 1920-high bitmap that is row 1919. Heights of 5
                // or less are skipped.
                bmp = v.drawToBitmap(Bitmap.Config.RGB_565)
                val canvas = Canvas(bmp)
                canvas.drawColor(App.getColor(R.color.back))
                v.draw(canvas)

                if (bmp.height > 5) {
                    val bottomY = bmp.getPixel(1, bmp.height - 1)
                    App.runOnActivity { nEventListener?.colorChanged(1, bottomY) }
                }
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        } finally {
            // Whichever bitmap is still held is recycled here, including after an exception. The
            // earlier recycle in the top branch is guarded, so no bitmap is recycled twice.
            if (bmp != null && !bmp.isRecycled) bmp.recycle()
        }
    }

    /**
     * 添加脚本，
     */
    fun putStateScript(){
        // The readyState listener reports the document's state to the mbrowser bridge now and on
        // each change. PC mode also appends a viewport meta tag with target-densitydpi=400.
        val scriptState = if(config.enablePcMode){
            "\ndocument.addEventListener(\"readystatechange\",function(e){window.mbrowser.readyState(document.readyState)});\n" +
                    "if(document.readyState==\"interactive\"){window.mbrowser.readyState(document.readyState)}else{if(document.readyState==\"complete\"){window.mbrowser.readyState(document.readyState)}};" + "\n" +
                    "\n" +
                    "var oMeta = document.createElement('meta');oMeta.content = 'target-densitydpi=400';oMeta.name = 'viewport';document.getElementsByTagName('head')[0].appendChild(oMeta);\n" +
                    "\n"
        }else{
            "\ndocument.addEventListener(\"readystatechange\",function(e){window.mbrowser.readyState(document.readyState)});\n" +
                    "if(document.readyState==\"interactive\"){window.mbrowser.readyState(document.readyState)}else{if(document.readyState==\"complete\"){window.mbrowser.readyState(document.readyState)}};"
        }
        evaluateJavascript(scriptState)
        // The bundled asset is injected once per load. jsReady is reset in onLoadStart, and the
        // cached scripts for this pageSign are dropped first so they are matched again for the new
        // page. The !! throws if the asset cannot be read.
        if(!webData.jsReady){
            //重新载入JS脚本
            pageSign?.let { WebUtils.scriptCache.remove(it) }
            val js = AssetUtils.readAssetText(App.getContext(),"js/mbrowser.js")!!
            evaluateJavascript(js)
            webData.jsReady = true
        }
        // When the temporary file exists, its script gets an initend call appended, and each
        // "webviewmxname" in it is replaced with "a" plus pageSign, so every page refers to its
        // own bridge name.
        if(!webData.namesInjected){
            //注入webviewmx函数名
            val pathname = "${AppData.filesDirPath}tmp/w_yy.txt"
            val tmpF = File(pathname)
            if(tmpF.exists()){
                var wxy = FileIOUtils.readFile2String(tmpF)
                wxy += "\n window.webviewmxname.initend()"
                wxy = wxy.replace("webviewmxname","a${pageSign}")
                evaluateJavascript(wxy)
            }
        }

    }

    /**
     * 添加JS
     */
    fun putScript(state: PageState){

        // The base scripts are put in at body and complete only. At start the document may not be
        // ready, and the readyState listener is installed later.
        if (state != PageState.start) {
            if (!webData.jsReady) {
                putStateScript()
            }
        }
        if (config.enableScript) {
            // With no matched scripts none are put; the hide, iframe and PC-mode calls below
            // still run.
            WebUtils.getMatchedScripts(pageSign, webData.url)?.let { WebUtils.putScripts(this, state, it) }
        }

        evaluateJavascript("webmx_hideElement()")
        evaluateJavascript("m_iframe()")
        if(state == PageState.complete && config.enableAdblock && config.enableXF){
            // If the xfad asset cannot be read, this returns from putScript altogether, so the
            // brace and PC-mode steps below are skipped for that call.
            val js =  AssetUtils.readAssetText(App.getContext(),"js/xfad.js") ?: return
            evaluateJavascript(js)
        }
        if(AppConfigUtils.injectBraceScript){
            evaluateJavascript("    }")
        }
        if(config.enablePcMode){
            evaluateJavascript("var oMeta = document.createElement('meta');" +
                    "oMeta.content = 'target-densitydpi=400';" +
                    "oMeta.name = 'viewport';" +
                    "document.getElementsByTagName('head')[0].appendChild(oMeta);\n" +
                    "\n")
        }
    }

    fun putVideoSpeedJavaScript(){
        App.runOnFixedThread { }
    }

    /**
     * 暂停页面内的视频
     */
    fun parserMedia(){
        evaluateJavascript("var els=document.getElementsByTagName('video');for(let index=0;index<els.length;index++){els[index].pause()}")
    }

    /**
     * 页面HTML
     */
    fun getHtml(listener: (String) -> Unit){
        // Only one listener is kept. A second call before the page answers replaces the first, and
        // the mbrowser bridge is expected to deliver the html element's innerHTML to it.
        getHtmlListener = listener
        evaluateJavascript("window.mbrowser.htmlCallback(document.getElementsByTagName('html')[0].innerHTML);")
    }

    /**
     * Element hiding needs the injected base script. When it is missing, the script is queued, the
     * tools stay off and false is returned, so the caller can retry later.
     */
    fun openElementHide():Boolean{
        if(!webData.jsReady){
            App.echo("页面未加载完毕")
            putStateScript()
            enableElementTools = false
            return false
        }
        // Selection starts at the element under the last down point, converted from px to dp.
        enableElementTools = true
        val x = DimenUtils.px2dp(nDownX.toInt())
        val y = DimenUtils.px2dp(nDownY.toInt())
        evaluateJavascript("m_enable_elementhide(true)")
        evaluateJavascript("t_sel_start_element(document.elementFromPoint(${x},${y}))")
        return true
    }

    fun closeElementHide(){
        enableElementTools = false
        evaluateJavascript("m_enable_elementhide(false)")
    }


    /**
     * Works like openElementHide but switches the page script into debug mode and shows no toast.
     * The return value equals the new enableElementTools, which is always true on this path.
     */
    fun openElementDebug():Boolean{
        if(!webData.jsReady){
            putStateScript()
            enableElementTools = false
            return false
        }
        enableElementTools = true
        val x = DimenUtils.px2dp(nDownX.toInt())
        val y = DimenUtils.px2dp(nDownY.toInt())
        evaluateJavascript("m_enable_elementdebug(true)")
        evaluateJavascript("t_sel_start_element(document.elementFromPoint(${x},${y}))")
        return enableElementTools
    }


    fun closeElementDebug(){
        enableElementTools = false
        evaluateJavascript("m_enable_elementdebug(false)")
    }

    //显示长按菜单
    fun showMenu(vararg tt:String){
        // Empty labels are dropped. Because actions are chosen by comparing the label text with
        // resource strings, any label matching none of them does nothing when picked.
        val items = mutableListOf<ListItem>()
        tt.forEach {
            if(!isEmpty(it)) items.add(ListItem(it))
        }

        // The menu opens at the last touch point, raised by 50 dp so it sits above the finger.
        DiaUtils.showSingleChoice(nDownX,nDownY - DimenUtils.dp2px(50),items
        ){ i ->
            val name = items[i].name
            if (name == App.getString2(R.string.自由复制)){
                val js = AssetUtils.readAssetText(ctx,"js/copytext.js")
                // Free copy injects the bundled selection script and calls its startSelectText
                // entry.
                evaluateJavascript(js+"startSelectText();")
            } else if(name == App.getString2(R.string.查看图片)){
                Mg.postLoad(nLckSrc ?: return@showSingleChoice)
            } else if(name == App.getString2(R.string.识别二维码)){
                // Glide decodes the long-pressed image to a bitmap, and its ARGB pixels feed
                // ZXing. If the HybridBinarizer pass finds no code, a GlobalHistogramBinarizer
                // pass is tried.
                val request = Glide.with(ctx).asBitmap()
                request.load(nLckSrc)
                request.into(object : CustomTarget<Bitmap>(){
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val pixels = IntArray(resource.width * resource.height)
                        resource.getPixels(pixels, 0, resource.width, 0, 0, resource.width, resource.height)
                        val r = RGBLuminanceSource(resource.width, resource.height, pixels)
                        var result = runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(r))) }.getOrNull()
                        if (result == null) {
                            result = runCatching { QRCodeReader().decode(BinaryBitmap(GlobalHistogramBinarizer(r))) }.getOrNull()
                        }
                        if (result == null || result.text == null) {
                            App.echo("未识别到二维码")
                        } else {
                            val rawResult = result.text
                            if(UrlUtils.isValidUrl(rawResult)){
                                // In both dialogs choice 1 acts on the result and any other choice
                                // copies it. A valid URL is opened and other text is searched.
                                DiaUtils.showConfirm(rawResult, App.getString2(R.string.复制),App.getString2(R.string.打开)){which->
                                    if (which == 1) Mg.postLoad(UrlUtils.resolveUrl(rawResult,null))
                                    else DimenUtils.copyText(ctx,rawResult)
                                }
                            }else{
                                DiaUtils.showConfirm(rawResult,App.getString2(R.string.复制),App.getString2(R.string.搜索)){which->
                                    if (which == 1) Mg.loadSearchKey(rawResult)
                                    else DimenUtils.copyText(ctx,rawResult)
                                }
                            }
                        }

                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            } else if(name == "页面图片管理"){
                Mg.postLoad("m:${App.getString2(R.string.页面图片)}/${pageSign}")
            } else if(name == App.getString2(R.string.保存图片)){
                if (!UrlUtils.isValidUrl(nLckSrc)){
                    App.echo("图片链接有误")
                    return@showSingleChoice
                }
                Pw.execute {
                    val src = nLckSrc ?: return@execute
                    var path = nLckSrc ?: return@execute
                    if (path.contains("?")) path = substringBefore(path, "?")!!
                    DownloadUtils.downloadFile(src, substringAfterLast(path, "/") ?: "${System.currentTimeMillis()}.jpeg")
                }
            } else if(name == App.getString2(R.string.分享图片)){
                Widget.showTextDialog(nLckSrc ?: return@showSingleChoice)
            } else if(name == App.getString2(R.string.复制链接)){
                DimenUtils.copyText(ctx,nLckUrl)
            } else if(name == App.getString2(R.string.后台打开)){
                // Both options load the long-pressed link with the current page as referer.
                // Background open passes one more true flag to Mg.load than new-window open.
                Mg.load(nLckUrl ?: return@showSingleChoice,webData.url,true,true)
            } else if(name == App.getString2(R.string.新窗口打开)){
                Mg.load(nLckUrl ?: return@showSingleChoice,webData.url,true)
            } else if(name == App.getString2(R.string.复制图片地址)){
                DimenUtils.copyText(ctx,nLckSrc)
            } else if(name == App.getString2(R.string.审查元素)){
                nEventListener?.openElementDebugMode(true)
            } else if(name == App.getString2(R.string.页内查找)){
                App.runWithTheme {
                    (it.currentPage as? WebPage)?.let{ page->
                        WebUtils.showTextSearch(it.ctx,page)
                    }
                }
            } else if(name == App.getString2(R.string.标记为广告)){
                ExtendUtils.checkAdblockEnabled { enabled ->
                    if(enabled) nEventListener?.openAdblockMode(true)
                }
            }
        }
    }

    /**
     * The total is adCount plus the number of pieces in adRuleText split on newlines. With adCount
     * 3 and adRuleText "r1\nr2\n" the split gives three pieces, so 6 is reported.
     */
    fun upAdSize(){
        nEventListener?.onInterceptAdSizeChange(webData.adCount+webData.adRuleText.split("\n").size)
    }

}
