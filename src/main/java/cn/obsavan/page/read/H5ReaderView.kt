/*
 * A RelativeLayout that places a status bar above a web view and loads a reader page from the
 * asset "reader/index.html", filling its "##head##" and "##body##" placeholders. Progress, title
 * and load-complete events go to the ReaderListener given to the constructor, while new URLs go to
 * Mg.load. Page script calls back through the "reader" object: after setContentHtml triggers
 * upContent(), the page pulls the chapter with getContent. The same object also fetches remote
 * pages, evaluates rules, sets the bar colour and reads or stores the font size.
 */
package cn.obsavan.page.read

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.edit

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.luyou.net.SslUtils
import cn.obsavan.apps.utils.RegexE2Utils
import cn.obsavan.page.settings.FvStateBar
import cn.obsavan.page.web.mvue.MWebKt
import cn.obsavan.utils.AssetUtils

import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.Gson
import com.tugoubutu.liulanqi.R

import cn.obsavan.toolutils.TextFormatter
import com.blankj.utilcode.util.ColorUtils
import cn.wellalix.page.web.WebEventListener

import org.jsoup.Jsoup

open class H5ReaderView(context: Context,c:ReaderListener?) : RelativeLayout(context) {
    lateinit var mWeb:MWebKt
    lateinit var mStateBarView: FvStateBar
    var listener:ReaderListener? = null

    interface ReaderListener{
        fun onProgressChanged2(new: Int)
        fun onHeadColorChanged(new:Int)
        fun onTitleReceived(title: String)
        fun getPageSign():String
        fun onLoadComplete()
    }

    init {
        // The listener must be set before MWebKt is built, because getPageSign is read for its
        // third argument; with no listener the sign is empty.
        listener = c
        val webCx = object : WebEventListener() {

            override fun onStart() {
                super.onStart()
            }

            override fun onProgressChanged(view: View?, newProgress: Int) {
                listener?.onProgressChanged2(newProgress)
            }

            override fun onReceivedTitle(title: String, currentTitle: String?) {
                listener?.onTitleReceived(title)
            }

            // Each new URL is passed with its referer to Mg.load, and true is returned to the web
            // view.
            override fun onNewUrl(view: View?, url: String, referer: String): Boolean {
                Mg.load(url,referer)
                return true
            }

            override fun onLoadComplete() {
                listener?.onLoadComplete()
            }
        }
        mWeb = MWebKt(context, webCx, listener?.getPageSign().orEmpty())
        // Exposes WebMx2 to page script as window.reader, so each method marked
        // @JavascriptInterface below is callable from the page.
        mWeb.addJavascriptInterface(WebMx2(), "reader")
        mWeb.setBackgroundResource(R.color.back)
        val webConf = mWeb.config
        webConf.enableJavascript = true
        webConf.enableScript = false
        webConf.enableAdblock = false
        webConf.enableThirdAppOpen = false
        // Edits to webConf apply only once they are passed back through ininConfig.
        mWeb.ininConfig(webConf)

        mStateBarView = FvStateBar(context)
        // This id is what the web view's BELOW rule refers to, keeping the page under the bar.
        mStateBarView.id = R.id.statebar
        mStateBarView.setBackgroundColor(App.getColor(R.color.back))
        addView(mStateBarView)
        // addView gives mWeb RelativeLayout params, so the cast in the next statement works only
        // after this call.
        addView(mWeb)
        (mWeb.layoutParams as LayoutParams).addRule(BELOW,R.id.statebar)

        this.setBackgroundColor(App.getColor(R.color.back))
    }

    /**
     * Holds the latest chapter as HTML for getContent; it stays "" until setContentHtml runs.
     */
    var strContent = ""
    /**
     * For example, title "Ch 1" and content "<p>a</p>" give "<h3>Ch 1</h3><p>a</p>"; upContent()
     * is posted to the UI thread because the web view must be driven from there.
     */
    fun setContentHtml(title:String, content:String) {
        strContent = "<h3>$title</h3>$content"
        ThreadUtils.runOnUiThread(Runnable {
            mWeb.evaluateJavascript("upContent()")
        })
    }

    fun loadContent(referer: String, head:String,body:String){
        App.runWithTheme{
            // An empty referer falls back to a fixed base URL, so relative links in head or body
            // still resolve against something.
            var webUrl = referer.ifEmpty { "http://www.homepage.example" }
            // If the asset cannot be read, content is "" and an empty page is loaded.
            var content:String = AssetUtils.readAsset(App.getContext(), "reader/index.html") ?: ""
            content = content.replace("##head##",head)
                .replace("##body##",body)
            mWeb.loadDataWithBaseURL(webUrl, content,"text/html","UTF-8",null)
        }
    }
    /**
     * Android runs these bridge methods on a background thread, not the UI thread, so the blocking
     * network calls here do not stall the UI.
     */
    inner class WebMx2{

        @android.webkit.JavascriptInterface
        fun get1(u:String?): String? {
            // A null URL is passed to NetUtils.fetch as "".
            return NetUtils.fetch(u ?: "")
        }

        @android.webkit.JavascriptInterface
        fun get0(sUrl: String?):String?{
            if (sUrl == null) return null
            return try {

                // Waits up to 10 seconds; timeouts and any other failure are logged and give null.
                val connect = Jsoup.connect(sUrl).timeout(10000)
                connect.sslSocketFactory(SslUtils.createSocketFactory())
                connect.header("Accept","text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8")
                connect.userAgent(AppData.webViewCoreUa)
                // Non-HTML responses are parsed anyway instead of raising an exception.
                connect.ignoreContentType(true)
                val get = connect.get()
                // Returns the document as Jsoup re-serializes it, not the raw response text.
                val mhtml = get.html()
                mhtml
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        @android.webkit.JavascriptInterface
        fun e2Rex (
            code:String,
            rule:String
        ):String = RegexE2Utils.INSTANCE.evalFirst(code,rule,null,null)

        @android.webkit.JavascriptInterface
        fun getHttp(sParam:String?):String{
            var u = ""
            if(sParam.isNullOrEmpty()) return u
            // Input made only of whitespace returns "" without a request.
            if (sParam.replace(Regex("\\s"), "").replace(" ","").isEmpty()) return u
            return if (sParam.startsWith("http")){
                val s = NetUtils.fetch(sParam)
                s ?: ""
            }else{
                try {
                    // Gson fills url and headers by field name; a missing url becomes "", which
                    // OkHttp rejects, so the catch returns "".
                    val js =  Gson().fromJson(sParam, RequestParams::class.java)
                    if (js.headers == null) {
                        val h = HashMap<String,String>()
                        h["User-Agent"] = AppData.webViewCoreUa
                        js.headers = h
                    }
                    val headers = js.headers
                    val req = okhttp3.Request.Builder().url(js.url ?: "")
                    headers?.forEach { (k, v) -> req.header(k, v) }
                    val res = NetUtils.getHttpClient(true).newCall(req.build()).execute()
                    res.body!!.string()
                }catch (e:Exception){
                    e.printStackTrace()
                    u
                }
            }
        }
        inner class RequestParams{
            internal var url: String? = null
            internal var headers: MutableMap<String, String>? = null
        }

        @android.webkit.JavascriptInterface
        fun upHeadColor(s: String) {
            App.runWithTheme {
                try {
                    // A string that cannot be parsed as a colour is silently ignored, so the bar
                    // keeps its colour and the listener is not told.
                    val color:Int = ColorUtils.string2Int(s).toInt() // try parse color
                    mStateBarView.setBackgroundColor(color)
                    listener?.onHeadColorChanged(color)
                }catch (e:Exception){
                }
            }
        }

        @android.webkit.JavascriptInterface
        fun getFontSize():Int{
            return try {
                val sh = App.getContext().getSharedPreferences("conf_reader", Context.MODE_PRIVATE)
                // Defaults to 16 when the key is absent.
                sh.getInt("fontSize",16)
            }catch (e:Exception){
                // If the stored value cannot be read as an Int, the key is removed and 16 is
                // returned.
                TextFormatter.removePrefKey(App,"conf_reader", Context.MODE_PRIVATE,"fontSize")
                16
            }
        }

        @android.webkit.JavascriptInterface
        fun upFontSize(i: Int) {
            try {
                val sh = App.getContext().getSharedPreferences("conf_reader", Context.MODE_PRIVATE)
                // The size is stored as given, with no range check.
                sh.edit {
                    putInt("fontSize",i)
                }
            }catch (e:Exception){
                TextFormatter.removePrefKey(App,"conf_reader", Context.MODE_PRIVATE,"fontSize")
            }
        }

        @android.webkit.JavascriptInterface
        fun goPrev() {

        }

        @android.webkit.JavascriptInterface
        fun goNext() {

        }

        @android.webkit.JavascriptInterface
        fun getContent(): String {
            return strContent
        }
        @android.webkit.JavascriptInterface
        fun getVar(varSign: String): String? {
            return ""
        }

    }
}
