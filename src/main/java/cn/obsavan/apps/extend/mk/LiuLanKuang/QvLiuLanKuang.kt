/*
 * Builds a web-view module from the page's "属性" configuration. Without that block it shows only an
 * error text; otherwise it stacks an MWebKt and a thin progress bar in this padded frame. Listener
 * callbacks send every navigation to Mg.load and pass titles and type-0 colours to mkv.listener. A
 * bridge registered as "m" lets page scripts read and write per-runtime config, files and cache,
 * and fetch network source. The configured address is loaded last, resolved against the task's res
 * folder when relative, and that address also decides localPage.
 */
package cn.obsavan.apps.extend.mk.LiuLanKuang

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
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.page.web.mvue.MWebKt
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.StringUtils
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.widgets.EvConfig
import java.io.File
import org.json.JSONObject
import cn.wellalix.page.web.WebEventListener

/**
 * 浏览框架控件
 */
@SuppressLint("ViewConstructor")
class QvLiuLanKuang(context: Context, override val mkv: MKDataHolder) : FrameLayout(context),MKV{
    /**
     * Assigned only after the attribute check passes, and read from the progress callback on the
     * UI thread.
     */
    lateinit var webProgress : WebProgress
    var webView : MWebKt? = null
    private var localPage = false

    override var ev: EvConfig = EvConfig()

    /**
     * 用于标记此浏览框架标识
     */
    val SIGN : String = DpUtils.md5("a" + System.nanoTime())

    var downX :Float = 0F
    var downY :Float = 0F

    override fun onInitView(obj: EONObject?) {
        // When the attribute block is missing, the error view is shown and webView stays null for
        // the life of this view.
        val attr = mkv.config.getEONObj("属性")
        if (attr == null) {
            val errExit = App.getStr(R.string.无效的页面配置)
            val view = View.inflate(context, R.layout.f_error, null) as TextView
            view.text = errExit
            addView(view)
            return
        }
        val padding = DpUtils.dp2px(5)
        setPadding(padding,padding,padding,padding)
        val webClient = object : WebEventListener() {
            override fun onStart() {

            }

            override fun onFinished(view: View?, url: String?) {
            }

            // Every link the page opens is handed to Mg.load along with its referer, and true is
            // returned to mark it as handled here.
            override fun onNewUrl(view: View?, url: String, referer: String): Boolean {
                Mg.load(url, referer)
                return true
            }

            override fun onLoadResEnd(resItem: WebResItem, map: Map<String, String>?) {
            }

            override fun onReceivedTitle(title: String, url: String?) {
                mkv.listener?.onTextChanged(title)
            }

            // Shifts progress up by 10 so the bar is visible at once. For example 0 gives 10, 85
            // gives 95, and anything above 90 gives 100.
            override fun onProgressChanged(view : View?, progress: Int) {
                App.runOnUi {
                    webProgress.setWebProgress(if (progress <= 90) progress + 10 else 100)
                }
            }

            override fun onOpenThireApp(url: String) {
            }

            // Only type 0 colours are forwarded, as an index change; other types are ignored.
            override fun colorChanged(type: Int, color: Int) {
                App.runWithFp {
                    if (type == 0)
                        mkv.listener?.onIndexChanged(color)
                }
            }

            override fun scrollToTop() {

            }

            override fun onInterceptAdSizeChange(size: Int) {
            }

            override fun scroll(x: Float, y: Float) {
            }

            override fun openElementDebugMode(isOpen: Boolean) {
            }
        }
        webView = MWebKt(context,webClient,SIGN)
        // JavaScript is switched on for the bridge below; the other features are turned off before
        // the config is applied.
        val config = webView!!.config.apply {
            enableAdblock = false
            enableJavascript = true
            enableLM = false
            enableNoPic = false
        }
        webView!!.ininConfig(config)
        addView(webView)

        // The bar must be added before its layoutParams are cast, because addView supplies the
        // FrameLayout params. It is then made 1dp high, full width and pinned to the bottom.
        webProgress = WebProgress(context, null)
        addView(webProgress)
        val webLp = webProgress.layoutParams as LayoutParams
        webLp.width = LayoutParams.MATCH_PARENT
        webLp.height = DpUtils.dp2px(1)
        webLp.gravity = Gravity.BOTTOM

        // Bridge methods store data under folders keyed by mkv.data.runTime, so each runtime id
        // has its own config, files and cache.
        webView?.webData?.mx = object : WebMx(webView!!) {

            @JavascriptInterface
            fun getConfig(key: String): String {
                // A missing file, invalid JSON or absent key all end in the catch and give "".
                val id = mkv.data.runTime
                return try {
                    val config = JSONObject(FileIOUtils.readFile2String(AppData.getExtendPath2(id) + "data/config.json"))
                    config.getString(key)
                } catch (e: Exception) {
                    ""
                }
            }

            @JavascriptInterface
            fun setConfig(key: String, value: String): Boolean {
                val id = mkv.data.runTime
                return try {
                    // If the existing file is unreadable or invalid, a fresh JSON object is used,
                    // and the old contents are replaced on write. The result is true whenever no
                    // exception is thrown.
                    val config: JSONObject = try {
                        JSONObject(FileIOUtils.readFile2String(AppData.getExtendPath2(id) + "data/config.json") ?: "")
                    } catch (e: Exception) {
                        JSONObject()
                    }
                    config.put(key, value)
                    val path = AppData.getExtendPath2(id) + "data/"
                    val file = File(path)
                    if (!file.exists()) file.mkdirs()
                    FileIOUtils.writeFileFromString(AppData.getExtendPath2(id) + "data/config.json", config.toString())
                    true
                } catch (e: Exception) {
                    false
                }
            }

            @JavascriptInterface
            fun writeStr(fileName: String, value: String): Boolean {
                // Files are written under data/file/ only for local pages, and only when the name
                // resolves inside that folder.
                if (!localPage) return false
                var isOk = false
                val id = mkv.data.runTime
                val path = AppData.getExtendPath2(id) + "data/file/"
                if (fileName.isNotEmpty() && isInsideDir(path, fileName)) {
                    var fileStr = StringUtils.getLeft(path + fileName, "/") //获取前部分
                    val file = File(fileStr)
                    if (!file.exists()) file.mkdirs()
                    isOk = FileIOUtils.writeFileFromString(path + fileName, value)
                }
                return isOk
            }

            @JavascriptInterface
            fun readStr(fileName: String): String {
                // 网络地址按网页源码读取
                if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
                    // URLs are fetched before the localPage check, so remote pages can use this
                    // path too.
                    return getWebCode(fileName)
                }
                if (!localPage) return ""
                var value = ""
                val id = mkv.data.runTime
                // A missing or unreadable file leaves the value as "".
                if (fileName.isNotEmpty() && isInsideDir(AppData.getExtendPath2(id) + "data/file/", fileName)) {
                    try {
                        value = FileIOUtils.readFile2String(AppData.getExtendPath2(id) + "data/file/" + fileName)
                    } catch (e: Exception) {
                    }
                }
                return value
            }

            @JavascriptInterface
            fun setCache(key: String, value: String) {
                val id = mkv.data.runTime
                if (key != "") {
                    // The cache lives under filesDirPath as "qm" + id + "cache/", apart from the
                    // extension's data folder. An empty key is ignored, and the key is checked
                    // before any folder is created.
                    val path = AppData.filesDirPath + "qm" + id + "cache/"
                    val file = File(path)
                    if (!isInsideDir(path, key)) return
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    FileIOUtils.writeFileFromString(path + key, value)
                }
            }

            @JavascriptInterface
            fun getCache(key: String): String {
                val id = mkv.data.runTime
                var value = ""
                if (key != "") {
                    val path = AppData.filesDirPath + "qm" + id + "cache/"
                    val file = File(path)
                    // A key that escapes the cache folder returns "" without touching the disk. A
                    // missing file is also mapped to "".
                    if (!isInsideDir(path, key)) return value
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    value = FileIOUtils.readFile2String(path + key) ?: ""
                }
                return value
            }

            // getCode and getWebCode both pass their argument to NetUtils.getSource and turn a
            // null result into "".
            @JavascriptInterface
            fun getCode(code: String): String {
                mkv.data.runTime
                return NetUtils.getSource(code, null, 6) ?: ""
            }

            @JavascriptInterface
            fun getWebCode(url: String): String {
                mkv.data.runTime
                return NetUtils.getSource(url, null, 6) ?: ""
            }

            @JavascriptInterface
            fun allowSelectTextMode(isAllow: Boolean) {
                if (!isAllow)return
                this@QvLiuLanKuang.setOnLongClickListener(null)

                Handler(Looper.getMainLooper()).postDelayed({ this@QvLiuLanKuang.isLongClickable = true }, 1L)
            }
        }

        // Registered before loadUrl, so the object is present for the page's scripts from the
        // first load.
        webView?.addJavascriptInterface(webView?.webData?.mx!!, "m")

        // Without an address, the web view and bridge stay in place with nothing loaded.
        var url = attr.getStr("地址") ?: return
        if (!(url.startsWith("http://") || url.startsWith("file://") || url.startsWith("https://"))) {
            url = "file:///" + mkv.data.taskData.dirPath + "res/" + url
        }
        localPage = url.startsWith("file://")
        webView?.loadUrl(url)
    }

    /**
     * No state is restored, and record is always null, so nothing of this module is saved.
     */
    override fun ininRecord(record: EONObject?) {
    }

    override val record: EONObject?
        get() = null

    override fun onAddView(v: View) {
    }

    override val typeName: String
        get() = "浏览框"

    override fun v(): View = this

    /**
     * Canonical paths resolve ".." and links. With base ".../data/file/", the name
     * "../config.json" resolves to ".../data/config.json", which fails the prefix test. The
     * trailing separator also rejects the base itself and siblings such as ".../data/file2". Any
     * exception gives false.
     */
    private fun isInsideDir(base: String, name: String): Boolean {
        return try {
            val basePath = File(base).canonicalPath
            val target = File(base + name).canonicalPath
            target.startsWith(basePath + File.separator)
        } catch (e: Exception) {
            false
        }
    }

}
