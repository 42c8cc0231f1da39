/*
 * Helpers that the web page view uses for downloads, user scripts, links to other apps and in-page
 * tools. A download enters through download, is queued by DownloadAction according to the
 * configured mode, gets its file name from downloadFile and ends in a bottom-sheet dialog that
 * creates and starts a task. User scripts are matched once per page sign by getMatchedScripts,
 * cached in scriptCache, then injected by putScripts at each PageState. Shared mutable state lives
 * in the object's fields (scriptCache, thirdPartyHosts, blockThirdParty, the lock pair), so every
 * caller sees the same values. The last functions add or remove overlay bars on a WebPage and move
 * its content view below or back under the status bar.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.copyToClipboard
import cn.obsavan.utils.download.DownloadUtils
import cn.nr19.jian.`object`.EON
import cn.obsavan.utils.findTextView
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import java.math.BigDecimal
import kotlin.jvm.internal.Ref
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.RelativeLayout
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.XWebKt
import cn.wellalix.page.web.c.WebScriptPutState
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.ad.AdReg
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
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.regex.Pattern


object WebUtils {


    /**
     * Starts the prepared send intent on the activity; download mode 2 builds the intent and posts
     * this through App.runOnActivity.
     */
    private class AdmIntentStarter(val intent: Intent) : (ActivityContext) -> Unit {
        override fun invoke(it: ActivityContext) {
            it.startActivity(intent)
        }
    }
    /**
     * Starts the wrapped intent on whatever activity context App.runOnActivity supplies.
     */
    private class IdmIntentStarter(val intent: Intent) : (ActivityContext) -> Unit {
        override fun invoke(it: ActivityContext) {
            it.startActivity(intent)
        }
    }
    //下载器操作
    private class SystemIntentStarter(val intent: Intent) : (ActivityContext) -> Unit {
        override fun invoke(it: ActivityContext) {
            it.startActivity(intent)
        }
    }
    /**
     * Opens downUrl with ACTION_VIEW, but only when it is non-null and at least five characters
     * long; any exception, such as no app handling the URI, is printed and swallowed.
     */
    private class ViewUrlIntent(val downUrl:String?) : (ActivityContext) -> Unit {
        override fun invoke(it: ActivityContext) {
            try {
                if(downUrl!=null&&downUrl.length>=5) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(downUrl)
                    it.startActivity(intent)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Chooses how a requested download is handed off, run through Pw.request from download; empty
     * strings stand for absent header JSON, disposition and MIME type.
     */
    private class DownloadAction(val downUrl:String,val name:String?,val userAgent: String,val contentDisposition: String,val mimetype: String,val contentLength: Long) : () -> Unit
    {
        override fun invoke() {
            // Inline data:image URLs cannot go to an external app, so they skip the mode switch
            // and go straight to the file-name step.
            if(downUrl.startsWith("data:image")){
                App.runOnActivity(DataImageDialog(name,downUrl,userAgent,contentDisposition,mimetype,contentLength))
                return
            }
            // Mode 0 uses the in-app dialog, 1 and 2 send the URL to external download manager
            // apps; any other value does nothing.
            when (AppConfigUtils.getDownloadMode()) {
                0->{//内部下载器
                    App.runOnActivity(DownloadTypeDialog(name, downUrl, userAgent, contentDisposition, mimetype, contentLength))
                }
                1->{//IDM
                    downloadWithIdm(downUrl)
                }
                2->{// ADM
                    val url = downUrl
                    try {
                        // ACTION_SEND with text/plain and a fixed package passes the URL as shared
                        // text to that one app.
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.setPackage("com.dv.adm")
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT, url)
                        val intent1=intent
                        App.runOnActivity(AdmIntentStarter(intent1))
                    } catch (e: Exception) {
                        App.echo("无法调用ADM下载器，请确认是否已安装")
                        e.printStackTrace()
                    }
                }
            }
        }
    }
    /**
     * Forwards its fields unchanged to downloadFile on the activity context, for data:image URLs.
     */
    private class DataImageDialog(val name:String?,val downUrl:String,val userAgent: String,val contentDisposition: String,val mimetype: String,val contentLength: Long) : (ActivityContext) -> Unit {
        override fun invoke(it: ActivityContext) {
            downloadFile(it, name, downUrl, userAgent, contentDisposition, mimetype, contentLength)
        }
    }
    /**
     * Forwards its fields unchanged to downloadFile on the activity context, for
     * internal-downloader mode.
     */
    private class DownloadTypeDialog(val name:String?,val downUrl:String,val userAgent: String,val contentDisposition: String,val mimetype: String,val contentLength: Long) : (ActivityContext) -> Unit {
        override fun invoke(it: ActivityContext) {
            downloadFile(it, name, downUrl, userAgent, contentDisposition, mimetype, contentLength)
        }
    }

    /**
     * Bottom dialog for a download with caller-given request headers; saveName is a shared mutable
     * holder, so a rename in the input dialog is what downStart later reads.
     */
    class DownloadDefDialog(val ctx:Context, val saveName: Ref.ObjectRef<String>, val downUrl:String, val headerJson:String) :
        (ActivityContext) -> Unit {
        override fun invoke(x: ActivityContext) {
            val dialog = UDialog(x)
            val view = View.inflate(ctx, R.layout.fv_dia_xiazai,null)
            //点击方法
            val listener = View.OnClickListener { v ->
                when(v.id){
                    // Renaming updates both the holder and the label, so the start button uses the
                    // new name in full.
                    R.id.downName->{
                        DiaUtils.showInputWithText(App.getString2(R.string.命名), App.getString2(R.string.标题), saveName.element) {
                            saveName.element = it
                            view.findTextView(R.id.downName).text = saveName.element
                        }
                    }
                    R.id.downStart->{
                        dialog.dialog?.dismiss()
                        val name = saveName.element
                        val head = HashMap<String,String>()
                        // 请求头以 JSON 对象形式传入
                        if(headerJson.isNotEmpty()){
                            try {
                                val json = JSONObject(headerJson)
                                val keys = json.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    head[key] = json.getString(key)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // A task id of 0 means the task could not be created, so the message is
                        // shown and nothing starts.
                        val task: Long = DownloadUtils.getOrCreateTaskId(name.trim(), AppData.downloadPath, downUrl, EON(head))
                        if (task == 0L) {
                            DiaUtils.showMessage(App.getString2(R.string.创建任务失败))
                            return@OnClickListener
                        }
                        App.echo(App.getString2(R.string.开始下载了))
                        DownloadUtils.startTask(task)
                    }
                    R.id.downCancel->{
                        dialog.dismissDialog()
                    }
                    R.id.downCopyUrl->{
                        // ctx must be an Activity here, or the cast throws.
                        copyToClipboard(ctx as Activity, downUrl)
                        dialog.dialog?.dismiss()
                    }
                }
            }
            view.findViewById<View>(R.id.downCopyUrl).setOnClickListener(listener)
            view.findViewById<View>(R.id.downStart).setOnClickListener(listener)
            view.findViewById<View>(R.id.downCancel).setOnClickListener(listener)
            view.findViewById<View>(R.id.downName).setOnClickListener(listener)
            // Names longer than 80 characters are shown as the first 30 characters, "...", then
            // the last 30, giving 63 characters in all. downStart uses saveName, not this field.
            var name = saveName.element
            if(name.length> 80){
                name = name.substring(0, 30) + "..." + name.substring(name.length - 30)
            }
            view.findViewById<TextView>(R.id.downName).text = name
            // No content length is passed to this dialog, so the size label is fixed text.
            view.findViewById<TextView>(R.id.downSize).text = "未知"
            view.findViewById<TextView>(R.id.downUrl).text = downUrl
            //默认显示
            dialog.showWithGravity(view, Gravity.BOTTOM)
        }
    }

    /**
     * Bottom dialog for a download with a known length and user agent; it also writes data:image
     * URLs straight to disk.
     */
    private class DownloadDefaultDialog(val ctx:Context, val saveName: Ref.ObjectRef<String>, val contentLength:Long, val downUrl:String, val userAgent:String) :
        (ActivityContext) -> Unit {
        override fun invoke(x: ActivityContext) {
            val dialog = UDialog(x)
            val view = View.inflate(ctx, R.layout.fv_dia_xiazai,null)
            //点击方法
            val listener = View.OnClickListener { v ->
                when(v.id){
                    R.id.downName->{
                        DiaUtils.showInputWithText(App.getString2(R.string.命名), App.getString2(R.string.标题), saveName.element) {
                            saveName.element = it
                            view.findTextView(R.id.downName).text = saveName.element
                        }
                    }
                    R.id.downStart->{
                        dialog.dialog?.dismiss()
                        // The name is read from the label, not the holder, so a name over 80
                        // characters that was never renamed is saved in its shortened 63-character
                        // form.
                        val name = view.findViewById<TextView>(R.id.downName).text.toString()
                        if(downUrl.startsWith("data:image")){
                            // The path is plain string concatenation of the download directory and
                            // the name, so the containment check below is what rejects names such
                            // as ../x.png.
                            val file = File("${AppData.downloadPath}$name")
                            if (!isInsideDir(AppData.downloadPath, file)) {
                                App.echo("下载失败")
                                return@OnClickListener
                            }
                            // Only the text after the first "64," marker is decoded, so the
                            // payload must be a base64 data URL.
                            val b: ByteArray? = Base64.decode(downUrl.substringAfter("64,"), Base64.NO_WRAP)
                            val ok:Boolean = if (b != null) FileIOUtils.writeFileFromIS(file, ByteArrayInputStream(b), false, null) else false
                            if(ok){
                                val sql = DownloadSql()
                                sql.downloadUrl = downUrl
                                sql.name = saveName.element
                                sql.dir = AppData.downloadPath
                                // Records the file as already finished with state 8; sql.name
                                // takes the holder's full name, while the file on disk uses the
                                // label text.
                                sql.state = 8
                                sql.save()
                                App.echo("下载完毕")
                            }else{
                                App.echo("下载失败")
                            }
                            return@OnClickListener
                        }
                        val head = HashMap<String,String>()
                        // The user agent string is passed through NetUtils.getUserAgent before it
                        // becomes the User-Agent header.
                        head["User-Agent"] = NetUtils.getUserAgent(userAgent)
                        val task: Long = DownloadUtils.getOrCreateTaskId(name.trim(), AppData.downloadPath, downUrl, EON(head))
                        if (task == 0L) {
                            DiaUtils.showMessage(App.getString2(R.string.创建任务失败))
                            return@OnClickListener
                        }
                        App.echo(App.getString2(R.string.开始下载了))
                        DownloadUtils.startTask(task)
                    }
                    R.id.downCancel->{
                        dialog.dismissDialog()
                    }
                    R.id.downCopyUrl->{
                        copyToClipboard(ctx as Activity, downUrl)
                        dialog.dialog?.dismiss()
                    }
                }
            }
            view.findViewById<View>(R.id.downCopyUrl).setOnClickListener(listener)
            view.findViewById<View>(R.id.downStart).setOnClickListener(listener)
            view.findViewById<View>(R.id.downCancel).setOnClickListener(listener)
            view.findViewById<View>(R.id.downName).setOnClickListener(listener)
            var name = saveName.element
            if(name.length> 80){
                name = name.substring(0, 30) + "..." + name.substring(name.length - 30)
            }
            view.findViewById<TextView>(R.id.downName).text = name
            // 文件大小换算为 b / kb / mb / gb
            val size = contentLength
            // Integer division truncates at each step: 1536 gives 1kb, 1,610,612,736 gives 1536 mb
            // and then 1.5gb. A length of 0 or a negative one such as -1 falls in the first branch
            // and shows as 0b or -1b.
            view.findViewById<TextView>(R.id.downSize).text = if (size < 1024L) {
                "${size}b"
            } else {
                val kb = size / 1024
                if (kb < 1024L) {
                    "${kb}kb"
                } else {
                    val mb = kb / 1024
                    if (mb < 1024L) {
                        "${mb}mb"
                    } else {
                        "${BigDecimal(mb / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()}gb"
                    }
                }
            }
            view.findViewById<TextView>(R.id.downUrl).text = downUrl
            //默认显示
            dialog.showWithGravity(view, Gravity.BOTTOM)
        }
    }
    /**
     * Returns true only when some ancestor of the file's canonical parent equals the canonical
     * dir; canonical paths resolve "..", so dir /d/ with name ../x.png gives /x.png, whose parents
     * never reach /d, and the result is false. A file equal to dir itself is also rejected, since
     * the walk starts at its parent.
     */
    private fun isInsideDir(dir: String, file: File): Boolean {
        val base = File(dir).canonicalFile
        var p: File? = file.canonicalFile.parentFile
        while (p != null) {
            if (p == base) return true
            p = p.parentFile
        }
        return false
    }
    /**
     * Reruns a find over the page for the whole field text after every edit, so results follow
     * typing.
     */
    class FindTextWatcher(private val page: WebKt) : TextWatcher {
        @Override
        override fun afterTextChanged(s: Editable) {
            page.findAllAsync(s.toString())
        }
        @Override
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        @Override
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * readLock and writeLock are taken from this instance once, at object init, so assigning a new
     * lock later does not change them.
     */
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

    /**
     * Accepts a valid URL or a data:image URL (trimmed, any case); anything else shows an error
     * and queues nothing.
     */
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
        // Null optional strings become empty here, so later steps test for emptiness rather than
        // null.
        Pw.request(DownloadAction(downUrl, fileName, headerJson ?: "", contentDisposition ?: "", mimeType ?: "", size))
    }

    /**
     * Returns true once the start has been posted to the activity, and false with a message when
     * building or posting the intent throws.
     */
    fun downloadWithIdm(url: String?): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.setPackage("idm.internet.download.manager.plus")
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, url)
            App.runOnActivity {
                it.startActivity(intent)
            }
            true
        } catch (e: Exception) {
            App.echo("无法调用IDM下载器，请确认是否已安装")
            false
        }
    }

    /**
     * Shows the download dialog on the activity thread with the already-derived name and header
     * JSON.
     */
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
        // The contains test is only a quick filter; a host must equal one of the listed names
        // exactly, so other subdomains return null.
        if (h.contains("google") || h.contains("gstatic.com")) {
            val d =
                arrayOf("translate.google.com", "translate.googleapis.com", "www.google.com", "www.gstatic.com", "translate-pa.googleapis.com")
            for (s in d) {
                if (s == h) {
                    // The query is dropped, and the result is as:google/ plus the host plus what
                    // follows the host in the address.
                    if (address.contains("?")) {
                        address = address.substringLeft("?") ?: ""
                    }
                    return "as:google/${s}${address.substringRight(s)}"
                }
            }
        }
        return null
    }

    /**
     * Keyed by page sign. Nothing in this object removes entries, so the list built for the first
     * URL under a sign is returned for later URLs with that sign.
     */
    @JvmField
    var scriptCache: MutableMap<String, List<WebScriptPutState>> = HashMap()

    /**
     * An empty sign returns null and is not cached; otherwise each plugin script is tested against
     * url and the matches are wrapped in new state objects.
     */
    fun getMatchedScripts(pageSign: String, url: String): List<WebScriptPutState>? {
        if (pageSign == "") return null
        var scripts = scriptCache[pageSign]
        if (scripts == null) {
            scripts = ArrayList()
            PluginUtils.webScripts.forEach {
                // A script with no match rules matches every URL.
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
                if (f) {
                    // State 0 marks a match not yet injected; putScripts sets it to 1. The objects
                    // are cached, so that state is shared by every page with the same sign.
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

    /**
     * Null, empty or whitespace-only content is ignored. Type 1 shares, 2 translates, 3 opens or
     * searches; other types do nothing.
     */
    fun handleLongClick(type: Int, content: String?) {
        if (content == null) return
        if (content.isEmpty()) return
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
                    // Text that passes as a URL is completed against an empty base and loaded; any
                    // other text is run as a search.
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
     * in thirdPartyHosts open directly; for any other host script(true) is posted from a worker
     * thread to the activity (it shows the open-app tip).
     */
    fun openThirdUrl(url: String?, androidUrl: String?, script: (Boolean) -> Unit) {
        // Both URLs must be non-empty; the domain is taken from url, while androidUrl is what gets
        // opened.
        if (androidUrl.isEmptyStr() || url.isEmptyStr()) return
        val domain = UrlUtils.extractDomain(url) ?: return
        if (domain.isEmptyStr()) return

        // This fixed list is checked before blockThirdParty, so these two hosts open even when
        // blocking is on.
        val arr = arrayOf("home.example", "uland.taobao.com")
        for (s in arr) {
            if (domain == s) {
                App.runOnActivity(OpenInOtherAppAndGoBack(androidUrl))
                return
            }
        }

        // 这些域名不跳转
        val ignored = arrayOf("m.baidu.com", "m.jianshu.com")
        for (s in ignored) {
            if (domain == s) return
        }
        // From here on, blocking stops everything except the fixed list above.
        if (blockThirdParty) return
        var f = false
        for (host in thirdPartyHosts) {
            if (domain == host) {
                f = true
                break
            }
        }
        if (f) {
            App.runOnActivity(OpenInOtherApp(androidUrl))
            return
        }

        App.runOnWorkThread(RequestOpenAppTips(script))
    }

    /**
     * Works out a file name and hands it to the download dialog. A given name keeps its extension,
     * or takes the URL's: report with a URL ending a.pdf gives report.pdf.
     */
    fun downloadFile(ctx: Context, fileName: String?, downUrl: String, headerJson: String?, cdis: String?, mime: String?, size: Long) {
        if (!(UrlUtils.isValidUrl(downUrl)
                    || downUrl.startsWith("data:image"))) {
            DiaUtils.showMessage("无法下载文件 $downUrl")
            return
        }


        var ref = ""
        if (fileName == null) {
            // With no given name, the order is Content-Disposition, then URLUtil.guessFileName,
            // then a looser name= match when the guess ends in .bin, then the last URL path
            // segment before any query.
            var tcd: String? = null

            if (cdis != null) {
                tcd = try {
                    // The pattern has four groups, so groupCount() is always 4 and only find()
                    // decides. It needs the literal attachment; prefix, so an inline disposition
                    // yields null.
                    val m = Pattern.compile(
                        "attachment;\\s*filename(\\*)*\\s*=([\"'])?\\s*(\"?[^\";]*)\\s*(;|$|\")",
                        Pattern.CASE_INSENSITIVE
                    ).matcher(cdis)
                    if (m.find() && m.groupCount() == 4) {
                        val fileNameEncode = m.group(1) ?: ""
                        var fileName: String = m.group(3) ?: ""
                        // An empty group 1 means plain filename=: attachment; filename="x.zip"
                        // takes x.zip from group 3 and URL-decodes it as UTF-8, keeping the raw
                        // text if decoding throws.
                        if (fileNameEncode.isEmpty()) {
                            if (!fileName.isEmptyStr()) {
                                try {
                                    fileName = URLDecoder.decode(
                                        fileName,
                                        "utf8"
                                    )
                                } catch (e: UnsupportedEncodingException) {
                                    e.printStackTrace()
                                } catch (e: IllegalArgumentException) {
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
                                    } catch (e: IllegalArgumentException) {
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

            if (ref.isEmpty()) ref =
                URLUtil.guessFileName(downUrl, cdis ?: "", mime ?: "") ?: ""

            try {
                if (UrlUtils.getExtension(ref) == "bin") {
                    ref = ""
                    if (cdis != null) {
                        val list = cdis.findFirstGroups(
                            "name=(\"|'|)(.+\\.[a-zA-Z0-9]+)(\"|'|\\s|\$)"
                        ) ?: ArrayList()
                        // A full match gives the whole match plus three groups, four entries in
                        // all, so index 2 is the name with its extension.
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

                // Every derived name is URL-decoded once more, which also turns + into a space:
                // a+b.mp3 becomes a b.mp3. Failures are printed and leave ref unchanged.
                ref = URLDecoder.decode(ref, "utf-8")

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            val ekt = UrlUtils.getExtension(fileName)
            ref = if (ekt.isNullOrEmpty()) {
                "$fileName.${UrlUtils.getExtension(downUrl)}"
            } else fileName
        }

        val ext = UrlUtils.getExtension(ref) ?: ""


        // Matches the extension in any case, so video.M3U8 becomes video.mp4.
        if (Regex("^(?i)m3u8$").matches(ext)) {
            ref = ref.substringBeforeLast(".") + ".mp4"
        }
        // A data:image URL that produced no name gets a hash of the current nano time plus the
        // text between the first / and ;, so data:image/png;base64,... ends in .png.
        if (ref.isEmpty() && downUrl.startsWith("data:image")) {
            val ekt = downUrl.substringBetween("/", ";")
            ref = CommonUtils.hash("  ${System.nanoTime()}") + "." + ekt
        }


        App.runOnActivity {
            downloadDef(ctx, ref, downUrl, headerJson ?: "")
        }
    }

    /**
     * The translate flag is set before the script asset is read, so it stays true even when the
     * asset is missing and nothing runs.
     */
    fun enableGoogleTranslate(web: WebKt) {
        web.config.enableFanyi = true

        val s = AssetUtils.readText(App.context, "google/a.js") ?: return
        web.evaluateJavascript(s)
        App.echo(App.getString(R.string.稍等片刻))
    }

    /**
     * Injects each matched script whose runat fits the current page state. state is written but
     * not read here, so calling twice for the same state injects again.
     */
    fun putScripts(web: WebKt, state: PageState, wsp: List<WebScriptPutState>) {
        wsp.forEach { webScriptPutState ->
            when (state) {
                PageState.start -> {
                    // Start matches runat containing 开始 or exactly document-start; a null script
                    // skips only this item.
                    if (webScriptPutState.runat.contains("开始", ignoreCase = true) || webScriptPutState.runat == "document-start") {
                        val script = webScriptPutState.script ?: return@forEach
                        putScript(web, script) { webScriptPutState.state = 1 }
                    }
                }

                PageState.body -> {
                    // Blank runat counts as body time, so scripts with no timing are injected when
                    // the body is ready.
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
                    // Only document-end is compared ignoring case; document-start and
                    // document-body must match exactly.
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

    /**
     * Runs the injection on App's fixed thread; the listener is handed to InjectUserScript with
     * the item and view.
     */
    fun putScript(web: WebKt, item: WebScriptItem, listener: () -> Unit) {
        App.runOnFixedThread(InjectUserScript(item, web, listener))
    }

    /**
     * Asks for a save name, prefilled with the page title; the saving itself is done by
     * SaveWebPageCallback.
     */
    fun saveWebPage(web: WebKt) {
        cn.obsavan.apps.utils.DiaUtils.showSaveWebPage(
            StringUtils.getString(R.string.标题),
            web.getTitle(),
            SaveWebPageCallback(web)
        )
    }

    /**
     * Applies the hide rule on the activity thread, since it touches the web view.
     */
    fun sendHideElementRule(web: WebKt, reg: AdReg) {
        App.runOnActivity(ApplyHideElementRule(reg, web))
    }

    fun openVideoPlayer(
        ctx: Context,
        packageName: String?,
        url: String,
        fallbackMessage: String?
    ) : Boolean{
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
     * Closes the element debug bar in the same order as removeAdblockView: remove the view, clear
     * the web listener, drop the reference, then close the mode in the web view.
     */
    fun removeElementDebug(page: WebPage) {
        if (page.mElementDebugView == null) return
        page.mRoot.removeView(page.mElementDebugView)
        page.mWeb?.elementToolsListener = null
        page.mElementDebugView = null
        page.mWeb?.closeElementDebug()
        // The web view may have been hidden while the bar was open; it is shown again.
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

    /**
     * Same teardown as removeElementDebug, for the element-hide bar and its mode.
     */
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

    /**
     * Adds one find-in-page bar at a time; a second call while the bar exists, or with no web
     * view, does nothing.
     */
    fun showTextSearch(ctx: Context, page: WebPage) {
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
            // active is zero-based, so a first match of three shows 1/3 and no matches shows 0/0.
            web.setFindListener { active, count, _ ->
                msgTv.text = "${if (count > 0) active + 1 else 0}/$count"
            }
        } else if (web is XWebKt) {
            web.setFindListener { active, count, _ ->
                msgTv.text = "${if (count > 0) active + 1 else 0}/$count"
            }
        }

        // An empty search resets any earlier highlights before the user types.
        web.findAllAsync("")

        // The bar's down, up and exit buttons share one listener that holds the page, field and
        // web view.
        val onClickListener = SearchBarClickListener(web, ctx, textInput, page)
        view.findViewById<View>(R.id.searchtextDown).setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.searchtextUp).setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.searchtextExit).setOnClickListener(onClickListener)

        // The bar needs this id so the content view can be laid out below it.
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
