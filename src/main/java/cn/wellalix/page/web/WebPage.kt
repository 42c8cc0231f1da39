/*
 * Hosts one browser tab as a page fragment. It builds a web view from one of two engine wrappers,
 * wraps it in a frame and an optional pull-to-refresh layout below a status bar, and feeds it a
 * URL, referer, POST body or raw data from the fragment arguments. A WebEventListener receives
 * engine callbacks and turns them into page state (PAGE_URL, PAGE_NAME, PAGE_PROGRESS,
 * PAGE_AD_SIZE), plugin events, media sniffing and change notifications. initView must run before
 * load, because load needs the mWeb and config that initView creates through ininWeb. Queries for
 * source, cookies, images, logs and sniffed videos are answered from the engine's collected
 * resource list.
 */
package cn.wellalix.page.web

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.page.web.c.WebScriptPutState
import cn.wellalix.widget.elemDebug.ElemDebugView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.route
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.page.settings.FvStateBar
import cn.obsavan.page.ivue.IvueView
import cn.obsavan.page.ivue.MySwipeRefreshLayout
import cn.obsavan.page.web.element_hide.ElementHideView
import cn.obsavan.page.web.AdblockViewListener
import cn.obsavan.page.web.mvue.MWebKt
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.substringAfterLast
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.utils.UrlUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.google.gson.Gson
import com.tugoubutu.liulanqi.R
import cn.wellalix.page.web.WebEventListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Page state such as PAGE_URL and PAGE_COLOR_HEADER lives in the Page base class, and this class
 * writes it from both lifecycle calls and engine callbacks.
 */
class WebPage: Page() {
    lateinit var mRoot: RelativeLayout
    var mStateBarView: FvStateBar? = null
    var mTipsView: IvueView? = null
    var viewAdblock: ElementHideView? = null
    var mElementDebugView: ElemDebugView? = null
    var mTextSearceView: View? = null
    var mFrame: FrameLayout? = null
    var mSwipe: MySwipeRefreshLayout? = null
    /**
     * Replaced on every initView call and set to null in onDestroyView, so callers hold it only
     * for the current view.
     */
    var mWeb: WebKt? = null

    //网页加载时间
    var urlLoadTime = 0L
    /**
     * Recreated by ininWeb each time a new engine is built; openElementDebugMode forwards to it
     * and does nothing before the first build.
     */
    private var evListener: WebEventListener? = null
    /**
     * Read once in ininWeb to seed the engine config; onCreateView sets it from the "翻译" argument
     * before that happens.
     */
    var autoFanyi = false // 是否自动翻译

    /**
     * Run at most once, at the end of the argument-driven load(), and then cleared.
     */
    var initWebCompleteCallback: ((WebKt) -> Unit)? = null


    /**
     * 页面广告过滤列表（直接获取）
     * @return List<WebResItem>?
     */
    val adblockList: List<WebResItem>?
        get() {
            // With no engine data yet the getter returns null, not an empty list, so callers can
            // tell "not loaded" from "nothing blocked".
            val item = mWeb?.webData ?: return null
            val hasUrl = HashMap<String, Boolean>()
            val adList = ArrayList<WebResItem>()

            val adbkv = ArrayList<String>()

            // Each line of adRuleText is compared exactly with the e field of the rules that
            // AdManager matches for the page URL, and only rules with w == 2 count. For example,
            // text "a\nb" with matched rules whose e is "b" (w == 2) and "c" yields one entry for
            // "b".
            if(item.adRuleText.isNotEmpty()) {
                adbkv.addAll(item.adRuleText.split("\n"))

                if (adbkv.size > 0) {
                    val allRules = AdManager.matchAdRules(item.url)
                    allRules?.forEach {
                        for (there in adbkv) {
                            if (it.w == 2 && it.e == there) {
                                val mWres = WebResItem()
                                mWres.url = item.url
                                mWres.adReg = it
                                adList.add(mWres)
                                // The break stops after the first equal line, so a rule whose text
                                // appears twice in adRuleText is still added once.
                                break
                            }
                        }
                    }
                }
            }
            // Resource entries that carry an adReg are deduplicated by URL, and the first one
            // wins. hasUrl is filled only here, so rule entries built above are never deduplicated
            // against these.
            item.resList.forEach {
                if(it.adReg != null && !hasUrl.containsKey(it.url)) {
                    hasUrl[it.url] = true
                    adList.add(it)
                }
            }
            return adList
        }

    override fun getPageContent(sign: String): String? {
        if(sign=="logcat") {
            // Serialises the raw resource list; when the engine or its data is null this is the
            // JSON for null.
            return Gson().toJson(mWeb?.webData?.resList)
        }
        if(sign=="images") {
            val list= ArrayList<OItem>()
            mWeb?.webData?.resList?.forEach {
                // Only the png, jpg and gif extensions are collected; any other extension, or
                // none, is skipped.
                when(UrlUtils.getExtension(it.url)) {
                    "png","jpg","gif"->{
                        var url=it.url
                        if(url.contains("?")) {
                            url= substringBefore(url, "?") ?: url
                        }
                        val name=substringAfterLast(url, "/")
                        list.add(OItem(name, it.url))
                    }
                    else->{
                    }
                }
            }
            return com.blankj.utilcode.util.GsonUtils.toJson(list)
        }

        return super.getPageContent(sign)
    }

    //<editor-fold desc="newView">
    private fun ininWeb() {
        evListener = object : WebEventListener(){

            override fun onLoadResEnd(res: WebResItem, headers: Map<String, String>?) {
                // A resource counts as media when its type starts with "video/" or is exactly
                // "audio/x-mpegurl". Sniffing also depends on the floatVideo setting, and URLs
                // ending in flac, mp3 or m4a in any case are left out.
                if((res.fileType.startsWith("video/") || res.fileType=="audio/x-mpegurl") ) {
                    // 嗅探媒体地址，音频格式除外
                    if(AppConfigUtils.floatVideo) {
                        val hz = UrlUtils.getExtension(res.url) ?: ""
                        val isAudio = !isEmpty(hz) && arrayOf("flac", "mp3", "m4a").any { Regex("^(?i)" + it + "$").matches(hz) }
                        if (!isAudio) {
                            UrlUtils.dispatchMediaLink(res.url) { _, _ -> PageMg.notifyPageChanged(this@WebPage) }
                        }
                    }
                }
                // The plugin event fires for every finished resource, whether it is media or not.
                PluginUtils.fireEvent("加载到资源", this@WebPage, res.url, res.fileType)
            }
            
            override fun onNewUrl(view: View?, url: String, referer: String): Boolean {
                // Only pages opened with a header colour try to keep same-site navigation inside
                // this tab; otherwise every new URL goes to Mg.load.
                if (PAGE_COLOR_HEADER != 0) {
                    val urlDomain= UrlUtils.getRootDomain(url)
                    val pageDomain= UrlUtils.getRootDomain(PAGE_URL)

                    // Root domains are compared, so "a.example.com" and "b.example.com" match. Two
                    // URLs with no resolvable root domain also count as the same host.
                    val isSameHost=if(urlDomain==null) {
                        pageDomain==null
                    }else {
                        pageDomain !=null && urlDomain==pageDomain
                    }
                    if (isSameHost) {
                        if(!route.intercept(url)) {
                            // If route.intercept claims the URL, nothing is loaded here, but the
                            // method still returns true so the engine does not navigate on its
                            // own.
                            App.runOnUi { load(url, referer) }
                        }
                        return true
                    }
                }
                val fanyi = mWeb?.config?.enableFanyi ?: false
                // Other navigation goes through Mg.load with the current translate flag, so it
                // follows the engine's translation state. Returning true means the engine never
                // handles the URL itself.
                Mg.load(url, referer, false, false, fanyi)
                return true
            }

            override fun onReceivedTitle(title: String, url: String?) {
                PAGE_NAME = title
                if (url != null) {
                    PAGE_URL = url
                } else {
                    // When the callback gives no URL, the one stored in the engine data is used,
                    // and an empty string if that is missing.
                    PAGE_URL = mWeb?.webData?.url ?: ""
                }
                PageMg.notifyPageChanged(this@WebPage)
            }

            override fun colorChanged(color: Int, old: Int) {
                App.runOnUi {
                    // The engine's colour is shown only when no fixed header colour was given; a
                    // fixed PAGE_COLOR_HEADER always wins.
                    if (PAGE_COLOR_HEADER == 0) mStateBarView?.setBackgroundColor(color)
                }
            }

            override fun onInterceptAdSizeChange(size: Int) {
                PAGE_AD_SIZE=size
                PageMg.notifyPageChanged(this@WebPage)
            }

            override fun openElementDebugMode(mode: Boolean) {
                App.runWithCtx { ctx ->
                    if (mode) {
                        // Turning the mode on is left to an activity-bound callback; turning it
                        // off goes through WebUtils on this page.
                        App.runOnActivity(OpenElementDebugModeLambda(true, this@WebPage))
                    } else {
                        WebUtils.removeElementDebug(this@WebPage)
                    }
                }
            }

            override fun openAdblockMode(mode: Boolean) {
                App.runWithCtx { ctx ->
                    if (mode) {
                        App.runOnActivity(AdblockModeCallback(true, this@WebPage))
                    } else {
                        // Removing the view from mRoot and clearing the field lets a later
                        // openAdblockMode(true) add a fresh one.
                        viewAdblock?.let { mRoot.removeView(it) }
                        viewAdblock = null
                    }
                }
            }

            override fun scroll(lastX: Float, lastY: Float) {
                // Pull-to-refresh is switched off while the content scrolls and back on only when
                // the engine reports it is at the top, so a drag in mid-page does not trigger
                // onReload.
                mSwipe?.isEnabled=false
            }

            override fun scrollToTop() {
                mSwipe?.isEnabled=true
            }

            override fun onProgressChanged(view: View?, newProgress: Int) {
                if(PAGE_PROGRESS == newProgress - 10) return
                // Stored progress is shifted up by 20 and jumps to 100 past 90. For example,
                // engine progress 50 stores 70, 90 stores 110, and 95 stores 100 and ends the
                // refresh spinner. The plugin event still gets the raw engine value.
                if (newProgress > 90) {
                    PAGE_PROGRESS = 100
                    App.runWithCtx { mSwipe?.isRefreshing = false }
                } else {
                    PAGE_PROGRESS = newProgress + 20
                }
                upProgress(PAGE_PROGRESS)

                PluginUtils.fireEvent("加载进度改变", this@WebPage, newProgress)
            }

            override fun onLoadStart() {
                PluginUtils.fireEvent("加载开始", this@WebPage)
            }

            override fun onLoadBodyEnd(){
                PluginUtils.fireEvent("加载到内容", this@WebPage)
            }

            override fun onLoadComplete(){
                PluginUtils.fireEvent("加载完毕", this@WebPage)
            }


            override fun onLoadRes(url: String): Boolean {
                // The plugin's result becomes the engine's answer for this resource request.
                val res=PluginUtils.fireEvent("开始加载资源", this@WebPage, url)
                return res
            }

            override fun onFinished(view: View?, url: String?) {
                // View setup is finished first, and only then is the finish callback queued.
                initViewFinished()
                // Posted, so the history entry and page-change notification run after the current call returns.
                App.post(FinishedCallback(this@WebPage, url))
            }

            override fun onOpenThireApp(url: String) {
                App.runWithCtx { ctx ->
                    try {
                        // The URL is parsed as an intent: URI. Adding CATEGORY_BROWSABLE and
                        // clearing component and selector means the activity is resolved only from
                        // the intent's action, data and categories, never from a named component.
                        // Parse and start failures are only printed.
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        // 仅允许可被浏览器打开的目标
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        ctx.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // 新建webview
        mWeb = if(arguments?.getInt("core",0)==0 && AppConfigUtils.webCore==0) {
            MWebKt(ctx, evListener!!, PAGE_SIGN)
        } else {
            XWebKt(ctx, evListener!!, PAGE_SIGN)
        }

        // 用页面参数初始化网页的自动翻译选项
        mWeb?.config?.enableAutoFanyi = autoFanyi
    }

    /**
     * Tears down and rebuilds the whole view tree, and it is also what onReload and reload(url)
     * use to throw away the current engine. It does nothing until onCreateView has set mRoot.
     */
    private fun initView() {
        App.runWithCtx { ctx->
            if (!this::mRoot.isInitialized) return@runWithCtx
            mRoot.removeAllViews()
            if (mSwipe != null) {
                (mSwipe!!.removeAllViews())
                mSwipe = null
            }
            if (mFrame != null) {
                (mFrame!!.removeAllViews())
                mFrame = null
            }
            if (mWeb != null) {
                // The old engine is killed before ininWeb replaces mWeb, so only one engine is
                // alive at a time.
                mWeb!!.onKill()
            }
            // The status bar survives a rebuild; it is re-added only if removeAllViews detached
            // it.
            if (mStateBarView == null) {
                mStateBarView = FvStateBar(ctx).apply {
                    id = R.id.statebar
                    val color =
                        if (PAGE_COLOR_HEADER != 0) PAGE_COLOR_HEADER else App.getColor(R.color.back)
                    setBackgroundColor(color)
                }
                mRoot.addView(mStateBarView)
            } else {
                if (mStateBarView!!.parent == null) {
                    mRoot.addView(mStateBarView)
                }
            }

            ininWeb()

            // The engine is both a View and a WebKt; the casts depend on both engine classes
            // extending a View type.
            mFrame=FrameLayout(ctx).also {
                it.addView(mWeb as View)
                (mWeb as View).layoutParams= FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                it.id=R.id.frame
            }

            // With swipe refresh on, the layout holds the frame and is placed below the status bar
            // through R.id.statebar; otherwise the frame takes that place directly.
            if (AppConfigUtils.swipeRefresh) {
                mSwipe = MySwipeRefreshLayout(ctx)
                mSwipe?.also {
                    it.setOnRefreshListener { onReload() }
                    it.id=R.id.swipe
                    it.addView(mFrame)
                    it.isEnabled = true
                    mRoot.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    (it.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)
                }

            } else {
                mRoot.addView(mFrame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                (mFrame!!.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)
            }
        }
    }


    fun listtoRepeatAdd(list: ArrayList<String>, str: String) {

    }

    //</editor-fold>

    //<editor-fold desc="eventMg">
    private fun load() {
        if (mWeb == null) return
        if (arguments == null) return
        if (PAGE_URL.isEmpty()) PAGE_URL = arguments?.getString("url") ?: ""

        val url: String = PAGE_URL
        val conf=mWeb!!.config!!
        // The engine config is rebuilt for the target URL before any load, so settings bound to
        // that URL apply to the first request.
        mWeb!!.ininConfig(conf.reloadConfig(url))
        // A "mimeType" argument switches to loadData, and in that case the "url" argument is
        // passed as the content to show, with the given encoding.
        if (arguments?.getString("mimeType") != null) {
            if (mWeb != null) {
                mWeb!!.loadData(
                    arguments?.getString("url") ?: "",
                    arguments?.getString("mimeType"),
                    arguments?.getString("encoding")
                )
            }
        } else if (url != "") {
            load(
                url,
                arguments?.getString("referer") ?: "",
                arguments?.getString("post")
            )
        }

        // The callback fires even when nothing is loaded, such as the blank page from
        // create(callback) whose URL is "".
        if(initWebCompleteCallback!=null) {
            initWebCompleteCallback!!.invoke(mWeb!!)
        }
        initWebCompleteCallback=null
    }

    override fun addBookmark() {
        DataUtils.addWebBookmark(App.getString(R.string.添加书签), getTitle(), url, { })
    }

    override fun canGoBack() = mWeb?.canGoBack() ?: false

    override fun canGoForward() = mWeb?.canGoForward() ?: false

    override fun gVar(name: Any): Any? {
        // Both "源码" and "code" block the caller until the engine returns the HTML or 10 seconds
        // pass. On timeout or interruption the initial "" is returned.
        if (name == "源码" || name == "code") {
            var code: String? = ""
            if(mWeb==null) return ""
            val latch = CountDownLatch(1)
            mWeb!!.getHtml {
                code = it
                latch.countDown()
            }
            try {
                latch.await(10, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return code
        }
        return super.gVar(name)
    }

    /**
     * Asynchronous form of the content query. Source comes straight from the engine; when mWeb is
     * null the callback is never called for that case.
     */
    override fun getPageContent(sign: String, callback: (String) -> Unit) {
        when(sign) {
            "源码","code"->{
                mWeb?.getHtml(callback)
            }

            "cookie"->{
                val url=this.url
                // The cookie store is picked to match the engine type, since each WebView
                // implementation keeps its own cookies.
                val cookie= when(mWeb) {
                    is WebView->CookieManager.getInstance().getCookie(url)
                    else->com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(url)
                }
                callback.invoke(cookie?:"")
            }

            else->{
                callback.invoke(getPageContent(sign)?:"")
            }
        }
    }

    /**
     * javascript: URLs are run in the current page instead of navigating. Other URLs, and the
     * referer, are first normalised by the engine's upUrl, and the result becomes PAGE_URL before
     * the request is sent.
     */
    fun load(t: String, referer: String, p: String? = null) {
        if (mWeb == null) return
        if (!URLUtil.isJavaScriptUrl(t)) {
            val b = mWeb!!.upUrl(t)
            PAGE_URL= b
            mWeb!!.loadUrl(PAGE_URL, mWeb!!.upUrl(referer), p)
            PageMg.notifyPageChanged(this)
        } else {
            mWeb!!.evaluateJavascript(t)
        }
    }
    //</editor-fold>

    //<editor-fold desc="webEvent">
    //<editor-fold desc="pageEvent">

    override fun goBack(): Boolean {
        // 可返回则返回
        if (canGoBack()) {
            mWeb?.goBack()
            return true
        }
        return false
    }

    override fun goForward(): Boolean {
        // 可前进则前进
        if (canGoForward()) {
            mWeb?.goForward()
            return true
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A saved state, when present, fully replaces the arguments, so every value below is read
        // only from the keys stored in it.
        val arg = savedInstanceState ?: arguments

        PAGE_KEYWORD = arg?.getString("keyword") ?: ""
        PAGE_URL = arg?.getString("url") ?: ""
        PAGE_COLOR_HEADER = arg?.getInt("HEADCOLOR", 0) ?: 0
        PAGE_ENGINE = arg?.getInt("engineId") ?: 0
        // Starts the bar at 20, the same offset onProgressChanged adds to engine progress.
        PAGE_PROGRESS = 20
        autoFanyi = arg?.getBoolean("翻译") ?: false

        mRoot = RelativeLayout(inflater.context)
        mRoot.setBackgroundColor(App.getColor(R.color.back))

        initView()
        return mRoot
    }
    //</editor-fold>

    //<editor-fold desc="other">
    public override fun onDestroyView() {
        super.onDestroyView()
        mRoot.removeAllViews()
        if (mSwipe != null) mSwipe!!.removeAllViews()
        if (mFrame != null) mFrame!!.removeAllViews()
        if (mWeb != null) mWeb!!.onKill()
        mWeb = null
    }

    override fun onPause() {
        super.onPause()
        if (mWeb != null) mWeb!!.onPause()
    }

    /**
     * Reloads by rebuilding the engine, not by the engine's own reload. The current URL is kept
     * only when back history exists, and it is reused directly only if it starts with "http";
     * otherwise load() starts again from PAGE_URL or the arguments.
     */
    public override fun onReload() {
        super.onReload()

        if (mElementDebugView != null) {
            WebUtils.removeElementDebug(this)
        }

        val url = if (canGoBack()) url else ""
        initView()
        if (mWeb != null) mWeb!!.onResume()
        // Translation is switched off on the new engine, so a manual reload shows the untranslated
        // page even if the tab opened with autoFanyi.
        mWeb?.config?.enableFanyi = false
        mWeb?.config?.enableAutoFanyi = false
        if (url.startsWith("http")) load(url, "", null) else load()
    }

    override fun onResume() {
        super.onResume()
        if (mWeb != null) mWeb!!.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("pagesign", PAGE_SIGN)
        super.onSaveInstanceState(outState)
    }

    /**
     * The first start finds an empty engine URL and loads; later starts after a page has loaded do
     * not reload it.
     */
    public override fun onStart() {
        super.onStart()
        if (url == "") {
            load()
        }
    }

    public override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (mWeb != null) {
            // Focus is forwarded to whichever WebView subclass the engine is; any other type is
            // ignored.
            if (mWeb is WebView) {
                (mWeb as WebView).onWindowFocusChanged(hasFocus)
            } else if (mWeb is com.tencent.smtt.sdk.WebView) {
                (mWeb as com.tencent.smtt.sdk.WebView).onWindowFocusChanged(hasFocus)
            }
        }
    }
    //</editor-fold>
    //</editor-fold>

    fun openElementDebugMode(mode: Boolean) {
        evListener?.openElementDebugMode(mode)
    }

    /**
     * 脚本执行
     * @param item WebScriptItem
     */
    fun putScript(item: WebScriptItem) {
        val web = mWeb ?: return
        WebUtils.putScript(web, item) { }
    }

    fun getTitle() = mWeb?.getTitle() ?: ""

    val url: String
        get() = mWeb?.getUrl() ?: ""

    /**
     * Scripts are looked up by the engine's page sign and current URL, and the result is null when
     * there is no engine.
     */
    val runScriptList: List<WebScriptPutState>?
        get() {
            val sign = mWeb?.pageSign ?: return null
            val url = mWeb?.getUrl() ?: ""
            return WebUtils.getMatchedScripts(sign, url)
        }

    /**
     * Like onReload, this builds a new engine, but PAGE_URL is set before load() so the given URL
     * replaces the arguments' URL.
     */
    fun reload(url: String) {
        if (mElementDebugView != null) {
            WebUtils.removeElementDebug(this)
        }
        //Frame中的view销毁
        initView()
        if (mWeb != null) mWeb!!.onResume()
        PAGE_URL = url
        load()
    }

    fun setUa(ua: String) {
        mWeb?.ua = ua
    }

    /**
     * toString on a null engine or UA gives the text "null", not an empty string.
     */
    fun getUa(): String = mWeb?.ua.toString()

    override fun sendSign(sign: String) {
        // The resource scan runs in the background, and the picker is shown through App.runWithCtx
        // only when at least one link was found.
        if (sign == "showVidoes") {
            App.runInBackground {
                var list= ArrayList<ListItem>()
                mWeb!!.webData!!.resList.forEach {
                    // Entries typed "html/video" are page links that handleMediaLink resolves into
                    // media URLs; each resolved link is added once and named after the page title.
                    if(it.fileType.startsWith("html/video")) {
                        // 嗅探视频链接
                        UrlUtils.handleMediaLink(it.url, null) { link, _ ->
                            if (list.none { there -> there.url == link }) {
                                list.add(ListItem().also { li ->
                                    li.url = link
                                    li.name = PAGE_NAME
                                })
                            }
                        }
                        return@forEach
                    }
                    // Direct video resources are deduplicated by URL and labelled with their MIME
                    // type, falling back to the last path segment without the query.
                    if(it.fileType.startsWith("video") ) {
                        if(list.none { there-> there.url==it.url }) {
                            list.add(ListItem().also { li->
                                li.url = it.url
                                li.name = it.fileType
                                if(li.name == "") {
                                    var name = li.url
                                    if (name.contains("?")) {
                                        name= substringBefore(name, "?") ?: name
                                    }
                                    name = substringAfterLast(name, "/")?: PAGE_NAME
                                    li.name = name
                                }
                            })
                        }
                    }
                }
                if (list.size > 0) {
                    App.runWithCtx { ctx ->
                        val names = Array<CharSequence>(list.size) { i -> list[i].name ?: "" }
                        AlertDialog.Builder(ctx)
                            .setItems(names) { _, which -> load(list[which].url, url) }
                            .show()
                    }
                }
            }
        } else {
            super.sendSign(sign)
        }
    }

    companion object {
        /**
         *
         * @param url String
         * @param referer String
         * @return WebPage
         */
        fun create(url: String, referer: String, engineId: Int = 0, keyword: String? = null, post: String = ""): WebPage {
            val fragment = WebPage()
            val args = Bundle()
            args.putString("url", url)
            // A referer is stored only when it has non-whitespace content, so " \t" is dropped and
            // the "referer" key stays absent, which load() reads as "".
            if (!(referer.isEmpty() || referer.replace(Regex("\\s"), "").isEmpty())) args.putString("referer", referer)
            args.putString("keyword", keyword)
            args.putInt("engineId", engineId)
            if (post.isNotEmpty()) {
                args.putString("post", post)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * Opens with a fixed header colour, which also turns on same-site in-tab navigation in
         * onNewUrl. The colour is stored only when non-zero, since 0 means "none".
         */
        fun create(url: String, referer: String, headColor: Int, fanyi: Boolean): WebPage {
            val fragment = WebPage()
            val args = Bundle()
            args.putString("url", url)
            if (!(referer.isEmpty() || referer.replace(Regex("\\s"), "").isEmpty())) args.putString("referer", referer)
            if (headColor != 0) args.putInt("HEADCOLOR", headColor)
            args.putBoolean("翻译", fanyi)
            fragment.arguments = args
            return fragment
        }

        /**
         * Builds a page that shows raw content: load() sees the "mimeType" key and passes the
         * "url" value to loadData instead of navigating.
         */
        fun create(url: String, referer: String, type: String?, encoding: String?): WebPage {
            val fragment = WebPage()
            val args = Bundle()
            args.putString("url", url)
            if (!(referer.isEmpty() || referer.replace(Regex("\\s"), "").isEmpty())) args.putString("referer", referer)
            args.putString("mimeType", type)
            args.putString("encoding", encoding)
            fragment.arguments = args
            return fragment
        }

        /**
         * 空白页面，网页初始化完成后回调
         * @return WebPage
         */
        fun create(initWebCompleteCallback: (WebKt) -> Unit): WebPage {
            val fragment = WebPage()
            fragment.initWebCompleteCallback=initWebCompleteCallback
            fragment.arguments = Bundle()
            // An empty "url" makes load() skip loading, and the callback still gets the fresh
            // engine at the end of load().
            fragment.requireArguments().putString("url", "")
            return fragment
        }

        /**
         * 使用x5内核
         * @return WebPage
         */
        fun newItemX5(url: String): WebPage {
            val fragment = WebPage()
            fragment.arguments = Bundle()
            // A "core" value other than 0 makes ininWeb build XWebKt whatever the app-wide engine
            // setting is.
            fragment.requireArguments().putInt("core", 1)
            fragment.requireArguments().putString("url", url)
            return fragment
        }
    }
}
