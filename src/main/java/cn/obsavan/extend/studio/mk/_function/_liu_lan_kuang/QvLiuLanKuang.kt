package cn.obsavan.extend.studio.mk._function._liu_lan_kuang

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.TextView

import cn.wellalix.page.web.c.WebMx
import cn.wellalix.page.web.c.WebResItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.net.NetCallbackItem
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.luyou.net.EditorListener
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.MkContext
import cn.obsavan.extend.studio.utils.EdListJsonUtils
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.page.web.mvue.MWebKt
import cn.obsavan.utils.DpUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun

import com.blankj.utilcode.util.GsonUtils
import com.tugoubutu.liulanqi.R

import java.util.concurrent.CountDownLatch

import org.json.JSONObject

import web.WebListener

@SuppressLint("ViewConstructor")
class QvLiuLanKuang(context: Context, override val mkv: MkContext): FrameLayout(context), MKV {
    /**
     * Hashes a fixed prefix plus the current nanosecond time, so each instance gets its own value;
     * it becomes MWebKt's last constructor argument.
     */
    val SIGN = DpUtils.hash("a"+System.nanoTime())

    var webView: MWebKt? = null
    lateinit var webProgress: WebProgress
    override var ev = JianViewObjectData()
    private var localPage = false

    override suspend fun onInit(superIsScroll: Boolean) {

        // Page attributes; without them an error view is shown instead
        val shuju = (mkv.data.getEONObj("\u5c5e\u6027"))
        // On this path webView stays null and no bridge or address is set up.
        if (shuju==null) {
            App.getString(R.string.无效的页面配置).let {
                val error = View.inflate(context,R.layout.f_error,null) as TextView
                error.text = it
                addView(error)
            }
            return
        }


        // Adds 5 dp of padding on every side, so the web view and progress bar sit inset from the
        // frame's edges.
        val pad = DpUtils.dp(5)
        setPadding(pad,pad,pad,pad)

        webView = MWebKt(context, object : WebListener {
            override fun scroll(x: Float, y: Float) {}

            override fun onLoadResEnd(resItem: WebResItem, header: Map<String, String>?) {}


            override fun openElementDebugMode(b: Boolean) {
            }

            override fun onOpenThireApp(url: String) {
            }

            override fun onInterceptAdSizeChange(size: Int) {
            }

            override fun scrollToTop() {
            }

            override fun colorChanged(type: Int, color: Int) {
                App.withFp {
                    // Only colour type 0 triggers onThemeChanged; other types are ignored.
                    if(type==0){
                        mkv.pageCallback?.onThemeChanged()
                    }
                }

            }

            override fun onStart() {
            }

            override fun onFinished(url: View?, title: String?) {
            }

            override fun onProgressChanged(webview: View?, i: Int) {
                App.withActivity {
                    // Shifts progress up by 10 so the bar moves early, and anything above 90 shows
                    // as full: 45 gives 55, 90 gives 100, 91 gives 100.
                    webProgress.setProgress(if (i > 90) 100 else i + 10)
                }
            }

            override fun onReceivedTitle(title: String, url: String?) {
                mkv.pageCallback?.onTitleChanged(title)
            }


            // New addresses are opened as a new page instead of in this view
            override fun onNewUrl(webview: View?, url: String, referer: String): Boolean {

                Mg.load(
                    url,
                    referer)
                return true
            }
        },SIGN!!)

        webView?.let { webView ->
            webView.config?.let { m ->
                m.enableAdblock = false
                m.enableJavascript = true
                m.enableDownload = true
                m.enableLM = false
                m.enableNoPic = false
                webView.ininConfig(m)
            }
            addView(webView)
        }
        // Added after the web view, so the FrameLayout draws it on top, as a full-width bar 1 dp
        // high at the bottom.
        webProgress = WebProgress(context, null)
        addView(webProgress)
        (webProgress.layoutParams as LayoutParams).apply {
            width = LayoutParams.MATCH_PARENT
            height = DpUtils.dp(1)
            gravity = Gravity.BOTTOM
        }
        webView?.ininSetting()

        // Functions exposed to page scripts as "m"
        webView?.webData?.mx = object : WebMx(webView!!) {

            @JavascriptInterface
            fun allowSelectTextMode(b: Boolean) {
                // A false argument does nothing; true clears the frame's long-click listener and
                // posts re-enabling of long clicks to the main thread 1 ms later.
                if(!b) return
                val v: View = this@QvLiuLanKuang
                v.setOnLongClickListener(null)
                Handler(Looper.getMainLooper()).postDelayed({ v.isLongClickable = true }, 1)
            }

            @JavascriptInterface
            fun getConfig(key: String): String {
                // Config and cache reads and writes are all scoped by the current extension's id.
                return App.taskFactory().functionLibrary.读配置2(mkv.runData.extend().id, key)
            }

            @JavascriptInterface
            fun setConfig(key: String, value: String): Boolean {
                return App.taskFactory().functionLibrary.写配置2(mkv.runData.extend().id, key, value)
            }

            @JavascriptInterface
            fun getCache(key: String): String {
                return App.taskFactory().functionLibrary.读缓存(mkv.runData.extend().id, key)
            }

            @JavascriptInterface
            fun setCache(key: String, value: String) {
                App.taskFactory().functionLibrary.写缓存(mkv.runData.extend().id, key, value)
            }

            @JavascriptInterface
            fun readStr(f: String): String {
                // HTTP and HTTPS addresses are fetched whatever page is loaded; any other path is
                // read as an extension file only for a local page.
                if(f.startsWith("http://") || f.startsWith("https://")){
                    return getWebCode(f)
                }
                if (!localPage) return ""
                return App.taskFactory().functionLibrary.读文件(mkv.runData.extend().id, f)
            }

            @JavascriptInterface
            fun writeStr(f: String, str: String): Boolean {
                if (!localPage) return false
                return App.taskFactory().functionLibrary.写文件(mkv.runData.extend().id, f, str)
            }

            @JavascriptInterface
            fun getWebCode(url: String): String {
                App.taskFactory().functionLibrary.netlib()
                // A null result from NetUtils.getSource comes back to the script as an empty
                // string.
                return NetUtils.getSource(url, null, 6) ?: ""
            }

            @JavascriptInterface
            fun getCode(c: String): String {
                // The input is classified by prefix: an "http" address becomes an item with that
                // url, an "mdata" prefix returns "" at once, a JSON object becomes an item only if
                // it has a "url" key, and a parse failure leaves the item null.
                var item: NetItem? = null
                val ref = EdListJsonUtils._ref
                val id = mkv.runData.extend().id
                if(c.startsWith("http")) {
                    item = NetItem()
                    item?.url = c
                }
                if(c.startsWith("mdata")){
                    return ""
                }
                if(c.startsWith("{")){
                    // Only a JSON object with an address is taken as a request item
                    item = try {
                        if (JSONObject(c).has("url")) {
                            GsonUtils.b().b(NetItem::class.java, c)
                        } else {
                            Exception("\u672a\u8f93\u5165\u5730\u5740")

                            null
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                if(c.startsWith("\u8bfb\u6e90\u7801(")) {
                    item = NetItem(c)
                }

                // Anything else is wrapped as a source-read expression
                if(item?.url==null){
                    item = NetItem("\u8bfb\u6e90\u7801($c)")
                }


                // The item's mode selects the request kind, defaulting to 0 when it has none.
                val SID = item?.mode?:0
                val msgLatch = CountDownLatch(1)
                val nci = NetCallbackItem()
                NetUtils.request(SID, NetUtils.buildRequest(item!!),
                    EditorListener(
                        nci,
                        msgLatch
                    )
                )

                // Block until the request callback counts down
                try {
                    // Waits with no timeout on the calling bridge thread; after an interrupt the
                    // callback item is still serialized as it stands.
                    msgLatch.await()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                return GsonUtils.toJson(nci)
            }
        }
        webView?.let { it.addJavascriptInterface(it.webData.mx!!, "m") }

        // With no address the method returns here, after the bridge has already been installed.
        var url = shuju.getStr("\u5730\u5740")?:return
        if(url.startsWith("http://") || url.startsWith("file://")||url.startsWith("https://")){
            // Remote and file addresses are loaded as they are
        } else {
            url = "file:///${AppData.getExtendPath2(mkv.runData.extend().id)}res/${url}"
        }
        localPage = url.startsWith("file://")
        webView?.loadUrl(url)

    }

    override suspend fun onInitView(e: EON?, isScroll: Boolean) {
        // Delegates to the one-argument overload, which does nothing.
        onInitView(e)
    }

    override fun onAddView(view: View) {
    }

    @JianFun
    override fun 刷新视图(): Boolean {
        // Calls the overload with true and always reports success.
        刷新视图(true)
        return true
    }


    var downX: Float = 0f
    var downY: Float = 0f
    override fun ininRecord(e: EON?) {
    }

    override fun onInitView(e: EON?) {
    }

    override fun getRecord(): EON? {
        // No record is kept; ininRecord likewise ignores what it is given.
        return null
    }

    override fun getTypeName(): String {

        // Returns a fixed type-name string for every instance.
        return "\u6d4f\u89c8\u5668\u6a21\u5757"
    }

}
