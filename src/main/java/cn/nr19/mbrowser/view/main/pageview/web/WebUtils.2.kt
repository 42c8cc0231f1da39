package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.XWebKt
import cn.wellalix.page.web.c.WebScriptPutState
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.DpUtils
import cn.obsavan.page.web.mvue.MWebKt
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.toolutils.findFirstGroups
import cn.obsavan.toolutils.isBlankStr
import cn.obsavan.toolutils.isEmptyStr
import cn.obsavan.toolutils.matchesPattern
import cn.obsavan.toolutils.substringBetween
import cn.obsavan.toolutils.substringLeft
import cn.obsavan.toolutils.substringRight
import cn.obsavan.toolutils.substringRightLast
import cn.obsavan.utils.AssetUtils
import cn.obsavan.utils.CommonUtils
import cn.obsavan.utils.RuleMatcher
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.pw.Pw
import cn.obsavan.utils.StringUtils
import com.tugoubutu.liulanqi.R
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.regex.Pattern

object WebUtils {

    @JvmField
    var lock = ReentrantReadWriteLock()

    // 读操作使用的锁
    @JvmField
    var readLock: ReentrantReadWriteLock.ReadLock = lock.readLock()

    // 写操作使用的锁
    @JvmField
    var writeLock: ReentrantReadWriteLock.WriteLock = lock.writeLock()

    // 已允许直接打开的第三方域名
    @JvmField
    var thirdPartyHosts: MutableList<String> = ArrayList()

    // 阻止自动跳转第三方应用
    @JvmField
    var blockThirdParty = false

    fun download(
        fileName: String?,
        downUrl: String,
        headerJson: String? = null,
        contentDisposition: String? = null,
        mimeType: String? = null,
        size: Long = 0
    ) {
        if (!UrlUtils.isValidUrl(downUrl) && !downUrl.trim().startsWith("data:image", true)) {
            DiaUtils.showMessage("无法打开地址 $downUrl")
            return
        }
        Pw.request {
            downloadFile(App.context, fileName, downUrl, headerJson, contentDisposition, mimeType, size)
        }
    }

    fun downloadWithIdm(url: String?): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.setPackage("idm.internet.download.manager.plus")
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, url)
            // true means the share intent was passed to App.runOnActivity. false covers only
            // failures thrown before this call returns.
            App.runOnActivity {
                context.startActivity(intent)
            }
            true
        } catch (e: Exception) {
            App.echo("无法调用IDM下载器，请确认是否已安装")
            false
        }
    }

    fun downloadDef(context: Context, name: String, downUrl: String, headerJson: String) {
        var saveName = name
        App.runOnActivity {
            Widget.showDownloadDialog(context, saveName, downUrl, headerJson)
        }
    }

    // 谷歌翻译相关地址改写为 as:google/ 形式
    fun toGoogleProxyUrl(url: String): String? {
        var address = url
        var h: String
        if (address.isEmptyStr()) {
            h = ""
        } else {
            h = if (address.contains("://")) address.substringRight("://") ?: address else address
            if (h.contains("/")) h = h.substringLeft("/") ?: h
            if (h.contains(":")) h = h.substringLeft(":") ?: h
        }
        if (h.contains("google") || h.contains("gstatic.com")) {
            val d =
                arrayOf("translate.google.com", "translate.googleapis.com", "www.google.com", "www.gstatic.com", "translate-pa.googleapis.com")
            for (s in d) {
                if (s == h) {
                    if (address.contains("?")) {
                        address = address.substringLeft("?") ?: ""
                    }
                    return "as:google/${s}${address.substringRight(s)}"
                }
            }
        }
        return null
    }

    @JvmField
    var scriptCache: MutableMap<String, List<WebScriptPutState>> = HashMap()

    /**
     * Results are cached by pageSign alone, so url only matters on the first call for a given
     * sign; later calls return that same list and its state objects, even for a different url. An
     * empty pageSign returns null and is never cached.
     */
    fun getMatchedScripts(pageSign: String, url: String): List<WebScriptPutState>? {
        if (pageSign == "") return null
        var scripts = scriptCache[pageSign]
        if (scripts == null) {
            scripts = ArrayList()
            PluginUtils.webScripts.forEach {
                // A script with no match patterns applies to every page.
                var f: Boolean = it.match.isEmpty()
                for (h in it.match) {

                    if (h.isBlankStr()) continue
                    var s = h.trim()
                    val matched: Boolean
                    // 判断是正则还是域名
                    if (s.startsWith("/") && s.endsWith("/")) { // 正则
                        val regex = s.substring(1, s.length - 1)
                        matched = url.matchesPattern(regex)
                    } else if (s.startsWith("*") || s.startsWith("http")) { // 标准表达式 *
                        matched = RuleMatcher.match(url, h, false)
                    } else if (s.matches("^[a-zA-Z0-9-]+\\.[a-zA-Z]+$".toRegex())) {  // 域名
                        matched = s == UrlUtils.getRootDomain(url)
                    } else { // 普通正则，略过开头/
                        if (s.startsWith("/")) s = s.substring(1)
                        matched = url.matchesPattern(s)
                    }
                    if (matched) {
                        f = true
                        break
                    }
                }
                // Each new entry starts at state 0; putScripts sets it to 1 once its code has been
                // sent to the page.
                if (f) {
                    val st = WebScriptPutState()
                    st.script = it
                    st.runat = it.runat
                    st.state = 0
                    scripts.add(st)
                }
            }
            scriptCache[pageSign] = scripts
        }
        return scripts
    }

    fun handleLongClick(type: Int, content: String?) {
        if (content == null) return
        if (content.isEmpty()) return
        // Content made only of whitespace is ignored. Type 1 shares, 2 opens the translate dialog,
        // 3 loads a valid URL or else searches for the text; other types do nothing.
        if (!(content.replace("\\s".toRegex(), "")).isNotEmpty()) return
        when (type) {
            1 -> {
                App.runOnActivity {
                    DpUtils.share(it, content)
                }
            }

            2 -> {
                Widget.showTranslateDialog(content)
            }

            3 -> {
                val url = content
                if (UrlUtils.isValidUrl(url)) {
                    Mg.postLoad(UrlUtils.completeUrl(url, ""))
                } else {
                    Mg.loadSearchKey(content)
                }
            }
        }
    }

    /**
     * Hosts are compared by exact equality, with no subdomain matching. The fixed list opens even
     * when blockThirdParty is set, since it is checked first; the ignored hosts never open. Hosts
     * in thirdPartyHosts open directly; any other host is passed to script(true) on a worker
     * thread.
     */
    fun openThirdUrl(url: String?, androidUrl: String?, script: (Boolean) -> Unit) {
        if (androidUrl.isEmptyStr() || url.isEmptyStr()) return
        val domain = UrlUtils.extractDomain(url) ?: return
        if (domain.isEmptyStr()) return

        val arr = arrayOf("home.example", "uland.taobao.com")
        for (s in arr) {
            if (domain == s) {
                App.runOnActivity {
                    context.startIntent(androidUrl)
                }
                return
            }
        }

        // 这些域名不跳转
        val ignored = arrayOf("m.baidu.com", "m.jianshu.com")
        for (s in ignored) {
            if (domain == s) return
        }
        if (blockThirdParty) return
        var f = false
        for (host in thirdPartyHosts) {
            if (domain == host) {
                f = true
                break
            }
        }
        if (f) {
            App.runOnActivity {
                context.startIntent(androidUrl, 1)
            }
            return
        }

        App.runOnWorkThread {
            script(true)
        }
    }

    fun downloadFile(ctx: Context, fileName: String?, downUrl: String, headerJson: String?, cdis: String?, mime: String?, size: Long) {
        if (!(UrlUtils.isValidUrl(downUrl)
                    || downUrl.startsWith("data:image"))) {
            DiaUtils.showMessage("无法下载文件 $downUrl")
            return
        }


        var ref = ""
        if (fileName == null) {
            var tcd: String? = null

            if (cdis != null) {
                tcd = try {
                    val m = Pattern.compile(
                        "attachment;\\s*filename(\\*)*\\s*=([\"'])?\\s*(\"?[^\";]*)\\s*(;|$|\")",
                        Pattern.CASE_INSENSITIVE
                    ).matcher(cdis)
                    // Group 1 is "*" for the "filename*=" form and group 3 holds the value. For
                    // example, filename*=UTF-8''%E6%96%87.txt splits at "''" into charset "UTF-8"
                    // and a value that is then URL-decoded with it.
                    if (m.find() && m.groupCount() == 4) {
                        val fileNameEncode = m.group(1) ?: ""
                        var fileName: String = m.group(3) ?: ""
                        if (fileNameEncode.isEmpty()) {
                            if (!fileName.isEmptyStr()) {
                                try {
                                    fileName = URLDecoder.decode(
                                        fileName,
                                        "utf8"
                                    )
                                } catch (e: UnsupportedEncodingException) {
                                    e.printStackTrace()
                                }
                            }
                            fileName
                        } else if ("*" == fileNameEncode) {
                            val charSet = fileName.substringLeft("''")
                                ?: fileName.substringLeft("\"\"")
                            val value =
                                fileName.substringRight("''") ?: fileName.substringRight("\"\"")
                            if (charSet != null && value != null) {
                                fileName = value
                                if (!fileName.isEmptyStr()) {
                                    try {
                                        fileName = URLDecoder.decode(
                                            value,
                                            charSet
                                        )
                                    } catch (e: UnsupportedEncodingException) {
                                        e.printStackTrace()
                                    }
                                }
                                fileName
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } catch (e: IllegalStateException) {
                    null
                }
            }

            ref = tcd ?: ""

            // This falls back to Android's guess from the URL, the header and the MIME type when
            // the header gives no usable name.
            if (ref.isEmpty()) ref =
                URLUtil.guessFileName(downUrl, cdis ?: "", mime ?: "") ?: ""

            try {
                // A "bin" extension is taken to mean the guess failed, so the name is looked for
                // again in any "name=" pair of the header. That match yields four entries, whole
                // match first, so index 2 is the name.
                if (UrlUtils.getExtension(ref) == "bin") {
                    ref = ""
                    if (cdis != null) {
                        val list = cdis.findFirstGroups(
                            "name=(\"|'|)(.+\\.[a-zA-Z0-9]+)(\"|'|\\s|\$)"
                        ) ?: ArrayList()
                        if (list.size == 4) ref = list[2]
                    }
                }

                if (ref == "") {
                    ref = if (downUrl.contains("?")) {
                        val sp = downUrl.substringLeft("?")!!
                        sp.substringRightLast("/") ?: ""
                    } else {
                        downUrl.substringRightLast("/") ?: ""
                    }
                }

                ref = URLDecoder.decode(ref, "utf-8")

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            val ekt = UrlUtils.getExtension(fileName)
            // A caller name without an extension borrows the URL's, e.g. "report" with ".../a.pdf"
            // becomes "report.pdf".
            ref = if (ekt.isNullOrEmpty()) {
                "$fileName.${UrlUtils.getExtension(downUrl)}"
            } else fileName
        }

        val ext = UrlUtils.getExtension(ref) ?: ""


        // m3u8 playlists are saved under an .mp4 name, e.g. "video.m3u8" becomes "video.mp4".
        if (Regex("^(?i)m3u8$").matches(ext)) {
            ref = (ref.substringLeft(".") ?: ref) + ".mp4"
        }
        // Data URLs take the type between "/" and ";" as the extension, e.g.
        // "data:image/png;base64,..." gives "png". The hashed nanoTime makes the name differ on
        // each call.
        if (ref.isEmpty() && downUrl.startsWith("data:image")) {
            val ekt = downUrl.substringBetween("/", ";")
            ref = CommonUtils.hash("  ${System.nanoTime()}") + "." + ekt
        }


        App.runOnActivity {
            downloadDef(ctx, ref, downUrl, headerJson ?: "")
        }
    }

    /**
     * The translate flag is set even when the asset cannot be read and nothing is injected.
     */
    fun enableGoogleTranslate(web: WebKt) {
        web.config.enableFanyi = true

        val s = AssetUtils.readText(App.context, "google/a.js") ?: return
        web.evaluateJavascript(s)
        App.echo(App.getString(R.string.稍等片刻))
    }

    /**
     * A blank runat runs at the body phase, so scripts that name no phase are injected there. A
     * null script skips only that entry.
     */
    fun putScripts(web: WebKt, state: PageState, wsp: List<WebScriptPutState>) {
        wsp.forEach { webScriptPutState ->
            when (state) {
                PageState.start -> {
                    if (webScriptPutState.runat.contains("开始", ignoreCase = true) || webScriptPutState.runat == "document-start") {
                        val script = webScriptPutState.script ?: return@forEach
                        putScript(web, script) { webScriptPutState.state = 1 }
                    }
                }

                PageState.body -> {
                    if (webScriptPutState.runat.trim().isEmpty() || webScriptPutState.runat.contains(
                            "到内容",
                            ignoreCase = true
                        ) || webScriptPutState.runat == "document-body"
                    ) {
                        val script = webScriptPutState.script ?: return@forEach
                        putScript(web, script) { webScriptPutState.state = 1 }


                    }
                }

                PageState.complete -> {
                    if (webScriptPutState.runat.contains(
                            "完毕",
                            ignoreCase = true
                        ) || webScriptPutState.runat.equals(
                            "document-end", ignoreCase = true
                        )
                    ) {
                        val script = webScriptPutState.script ?: return@forEach
                        putScript(web, script) { webScriptPutState.state = 1 }

                    }
                }

                else -> {}
            }
        }
    }

    fun putScript(web: WebKt, item: WebScriptItem, listener: () -> Unit) {
        // The listener runs on the same fixed thread, right after evaluateJavascript returns.
        App.runOnFixedThread {
            web.evaluateJavascript(item.code)
            listener()
        }
    }

    fun saveWebPage(web: WebKt) {
        cn.obsavan.apps.utils.DiaUtils.showInput(
            "保存网页",
            StringUtils.getString(R.string.标题),
            null,
            web.getTitle(),
            null,
            "保存",
            "取消",
            "添加到首页"
        ) { position, title ->
            Widget.saveWebPage(web, title, position)
        }
    }

    fun sendHideElementRule(web: WebKt, reg: AdReg) {
        App.runOnActivity {
            // Rules are refreshed before the hide-element script is built for the current host; a
            // URL with no host uses "".
            web.adBlock.updateRule()
            val host = UrlUtils.getHost(web.getUrl() ?: "") ?: ""
            web.evaluateJavascript(
                reg.getHideElementJs(host)
            )
        }
    }

    fun openVideoPlayer(
        ctx: Context,
        packageName: String?,
        url: String,
        fallbackMessage: String?
    ) : Boolean{
        // With a null packageName the system chooses the player. Returns false when no activity
        // can take the intent, and the message is shown only if one was given.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            if (packageName != null) {
                intent.setPackage(packageName)
            }
            intent.setDataAndType(Uri.parse(url), "video/*")
            ctx.startActivity(intent)
        } catch (e: Exception) {
            fallbackMessage?.let { App.echo(it) }
            return false
        }
        return true
    }

    /**
     * Besides removing the panel, this shows the web view again if it was hidden and puts the
     * content back below the status bar. It stops early if neither mSwipe nor mFrame exists.
     */
    fun removeElementDebug(page: WebPage) {
        if (page.mElementDebugView == null) return
        page.mRoot.removeView(page.mElementDebugView)
        page.mWeb?.elementToolsListener = null
        page.mElementDebugView = null
        page.mWeb?.closeElementDebug()
        if ((page.mWeb as View).visibility == View.GONE) (page.mWeb as View).visibility = View.VISIBLE
        (page.mSwipe ?: page.mFrame ?: return).layoutParams.apply {
            this as RelativeLayout.LayoutParams
            removeRule(RelativeLayout.ABOVE)
        }
        (page.mSwipe ?: page.mFrame ?: return).layoutParams.apply {
            this as RelativeLayout.LayoutParams
            addRule(RelativeLayout.BELOW, R.id.statebar)
        }
    }

    fun removeAdblockView(page: WebPage) {
        if (page.viewAdblock == null) return
        page.mRoot.removeView(page.viewAdblock)
        page.mWeb?.elementToolsListener = null
        page.viewAdblock = null
        page.mWeb?.closeElementHide()
        if ((page.mWeb as View).visibility == View.GONE) (page.mWeb as View).visibility = View.VISIBLE
        (page.mSwipe ?: page.mFrame ?: return).layoutParams.apply {
            this as RelativeLayout.LayoutParams
            removeRule(RelativeLayout.ABOVE)
        }
        (page.mSwipe ?: page.mFrame ?: return).layoutParams.apply {
            this as RelativeLayout.LayoutParams
            addRule(RelativeLayout.BELOW, R.id.statebar)
        }
    }

    fun showTextSearch(ctx: Context, page: WebPage) {
        // Only one search bar per page; a second call does nothing.
        if (page.mTextSearceView != null)return
        val web: WebKt = page.mWeb ?: return
        val view = View.inflate(ctx, R.layout.page_web_text_search, null)
        val textInput = view.findViewById<EditText>(R.id.searchtextInputTd)
        textInput.addTextChangedListener(FindTextWatcher(web))
        val msgTv = view.findViewById<TextView>(R.id.searchtextTtmsg).also {
            it.text = "0/0"
        }

        page.mTextSearceView = view

        // 显示当前匹配序号/匹配总数
        if (web is MWebKt) {
            // The active index counts from zero, so 3 matches with the first one active shows
            // "1/3", and no matches shows "0/0".
            web.setFindListener { active, count, _ ->
                msgTv.text = "${if (count > 0) active + 1 else 0}/$count"
            }
        } else if (web is XWebKt) {
            web.setFindListener { active, count, _ ->
                msgTv.text = "${if (count > 0) active + 1 else 0}/$count"
            }
        }

        web.findAllAsync("")

        val onClickListener = SearchBarClickListener(web, ctx, textInput, page)
        view.findViewById<View>(R.id.searchtextDown).setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.searchtextUp).setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.searchtextExit).setOnClickListener(onClickListener)

        // The id must be set before the content below takes a BELOW rule that refers to it.
        view.id = R.id.frameSearchInput
        (RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )).apply {
            addRule(RelativeLayout.BELOW, R.id.statebar)
        }.let {
            page.mRoot.addView(view, it)
        }

        (page.mSwipe ?: page.mFrame ?: return).layoutParams.apply {
            this as RelativeLayout.LayoutParams
            addRule(RelativeLayout.BELOW, R.id.frameSearchInput)
        }

        CommonUtils.showSoftInput(ctx, textInput, true)


    }

}
