/*
 * Collects page helpers for the browser: removing element tool panels and re-anchoring the content
 * frame, download dialogs and hand-off to the built-in manager or external downloader apps, user
 * script matching and injection, link hand-off to other apps, in-page text search, page saving and
 * translation assets. Scripts flow from getMatchedScripts, which caches matched items per page
 * sign, to putScripts, which picks those whose run time fits the page state, to putScript, which
 * builds and evaluates the wrapper JavaScript on a background job. Shared state is limited to the
 * download-block flag, the third-party host list, the script cache and a lock pair.
 */
package cn.obsavan.page.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import b3.b_2

import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.XWebKt
import cn.wellalix.page.web.c.WebScriptPutState
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.apps.utils.AdCache
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.web.mvue.MWebKt
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.utils.StringUtils
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.download.DownloadUtils
import cn.obsavan.utils.pw.Pw
import cn.nr19.jian.`object`.EON

import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R

import f.d_2

import java.io.ByteArrayInputStream
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.regex.Pattern

import org.json.JSONObject

object WebUtils {

    /**
     * Closes the element debug panel and undoes what showing it changed: removes the view, clears
     * the web view's element tool listener, ends debugging, shows the web view again if it had
     * been set to GONE, and moves the content frame back under the status bar. It returns at once
     * when no panel is present, so calling it twice is harmless.
     */
    fun hideDebugView(page:WebPage){
        if(page.mDebugView == null)
            return
        page.mRoot.removeView(page.mDebugView)

        page.mWeb?.elementToolsListener = null
        page.mDebugView = null
        page.mWeb?.closeElementDebug()
        if ((page.mWeb as View).visibility == View.GONE) {
            (page.mWeb as View).visibility = View.VISIBLE
        }

        // The swipe layout is preferred over the plain frame as the view to re-anchor; when
        // neither exists the method stops once the panel is gone.
        val mframe =  page.mSwipe?:page.mFrame?:return
        (mframe.layoutParams as RelativeLayout.LayoutParams).run {
            // Dropping ABOVE releases the frame's bottom edge from the panel, and BELOW then pins
            // its top under the status bar again.
            removeRule(RelativeLayout.ABOVE)
        }
        (mframe.layoutParams as RelativeLayout.LayoutParams).run {
            addRule(RelativeLayout.BELOW,R.id.statebar)
        }

    }

    /**
     * Element-hide counterpart of hideDebugView with the same steps in the same order, ending
     * element hiding instead of debugging.
     */
    fun hideAdblockView(page: WebPage){
        if(page.viewAdblock == null)
            return
        page.mRoot.removeView(page.viewAdblock)
        page.mWeb?.elementToolsListener = null
        page.viewAdblock = null
        page.mWeb?.closeElementHide()
        if ((page.mWeb as View).visibility == View.GONE) {
            (page.mWeb as View).visibility = View.VISIBLE
        }

        // As in hideDebugView, without a swipe layout or frame there is no layout to restore.
        val mframe =  page.mSwipe?:page.mFrame?:return
        (mframe.layoutParams as RelativeLayout.LayoutParams).run {
            removeRule(RelativeLayout.ABOVE)
        }

        (mframe.layoutParams as RelativeLayout.LayoutParams).run {
            addRule(RelativeLayout.BELOW,R.id.statebar)
        }
    }

    /**
     * Routes a download request. Inputs that are neither a URL nor data:image content are rejected
     * with a toast. Headers default to an empty map, inline images always open the confirmation
     * dialog from downloadFile, and other URLs follow the configured download mode: 0 that same
     * dialog, 1 downloadWithIdm, 2 an ACTION_SEND to another external downloader package; any
     * other mode value starts nothing.
     */
    fun startDownload(name:String?, downUrl:String, userAgent:String?, contentDisposition:String?,mimetype:String?, contentLength:Long, headers:EON?){

        if(!UrlUtils.isUrl(downUrl) && !downUrl.trim().startsWith("data:image", true)){
            DiaUtils.toast("无法打开地址 $downUrl")
            return
        }

        var xh = headers
        if(xh == null){
            xh = EON()
        }
        // The User-Agent is filled in only when the map is empty, so a caller passing only a
        // Referer gets no User-Agent added.
        if(xh.isEmpty()){
            xh["User-Agent"] = NetUtils.getUserAgent(userAgent)
        }


        // Inline image data has no server to download from, so it bypasses the external app
        // choices.
        if(downUrl.startsWith("data:image")){
            // 直接下载
            App.withActivity {
                downloadFile(it,name,downUrl,contentDisposition,mimetype,contentLength,xh)
            }
        }else{
            when(AppConfigUtils.getDownloadMode()){  // 进行分歧
                0->{ // 系统下载

                    App.withActivity {
                        downloadFile(it,name,downUrl,contentDisposition,mimetype,contentLength,xh)
                    }
                }
                1->{ // IDM下载

                    downloadWithIdm(xh,downUrl)
                }
                2->{ // ADM下载

                    try {
                        // ACTION_SEND with setPackage targets only that app; the URL travels as
                        // the shared text.
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            setPackage("com.dv.adm")
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, downUrl)
                            // Every header becomes a string extra keyed by its header name, e.g.
                            // User-Agent mapped to its value.
                            xh.forEach {
                                putExtra(it.key,it.value.toString())
                            }
                        }
                        App.withActivity {
                            it.startActivity(intent)
                        }
                    } catch (e: Exception) {
                        App.toast("无法调用ADM下载器，请确认是否已安装")
                        e.printStackTrace()
                    }

                }
            }
        }
        // Runs after whichever branch was taken, with an empty callback; the Start button in
        // downloadFile asks again before saving.
        Pw.requestStorage {

        }
    }

    /**
     * Convenience form with no content disposition or MIME type, a length of 0 and default
     * headers.
     */
    fun startDownloadWithAgent(name:String?, downUrl:String,userAgent: String? =null){
        startDownload(name,downUrl,userAgent,null ,null,0L,null)
    }

    /**
     * Shows the download confirmation dialog for a name the caller already has and, on Start,
     * parses headerStr and queues a task in the built-in manager. Unlike downloadFile it derives
     * no name, shows no size and does not request storage permission.
     */
    fun downloadDef(ctx: Context, name: String, downUrl: String, headerStr: String){
        // A var captured by the listener, so a rename made through the name field is what Start
        // later uses.
        var saveName = name
        App.withActivity {
            val mDownDia = b_2(it)
            val vw = View.inflate(ctx, R.layout.fv_dia_xiazai, null)
            val onClick = View.OnClickListener { v: View ->
                when (v.id) {
                    R.id.downCancel -> {
                        mDownDia.a()
                    }
                    R.id.downCopyUrl -> {
                        DpUtils.copyText(ctx as Activity, downUrl)
                        mDownDia.b?.dismiss()
                    }
                    // The input dialog starts with the current name and writes the new text back
                    // both to saveName and to the label.
                    R.id.downName -> {
                        DiaUtils.input(
                            App.getString(R.string.命名), App.getString(R.string.标题), saveName
                        ) { text ->
                            saveName = text
                            vw.findViewById<TextView>(R.id.downName).text = saveName
                        }
                    }
                    R.id.downStart -> {
                        mDownDia.b?.dismiss()
                        val downName = saveName
                        // A fresh map per press, so headers parsed on one Start are not carried
                        // into the next.
                        val headers = EON()
                        if (headerStr.isNotEmpty()) {
                            // headers are given as JSON, or else in EON form
                            try {
                                val json = JSONObject(headerStr)
                                val keys = json.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    headers[key] = json.getString(key)
                                }
                            } catch (e: Exception) {
                                // Both parse failures are only logged; if neither form parses, the
                                // task starts without headers.
                                e.printStackTrace()
                                try {
                                    EON(headerStr).forEach { entry ->
                                        headers[entry.key] = entry.value.toString()
                                    }
                                } catch (e1: Exception) {
                                    e1.printStackTrace()
                                }
                            }
                        }
                        // The name is trimmed before it is passed on; a returned 0 is treated as
                        // failure and nothing is started.
                        val did = DownloadUtils.getOrCreateTaskId(downName.trim(), AppData.downloadPath, downUrl, headers)
                        if (did == 0L) {
                            DiaUtils.toast(App.getString(R.string.创建任务失败))
                        } else {
                            App.toast(App.getString(R.string.开始下载了))
                            DownloadUtils.startTask(did)
                        }
                    }
                    else -> {}
                }
            }
            vw.findViewById<View>(R.id.downCopyUrl).setOnClickListener(onClick)
            vw.findViewById<View>(R.id.downStart).setOnClickListener(onClick)
            vw.findViewById<View>(R.id.downCancel).setOnClickListener(onClick)
            vw.findViewById<View>(R.id.downName).setOnClickListener(onClick)

            var mName = saveName
            // Shortening is for display only: a 100-character name shows its first 30 characters,
            // "..." and its last 30, 63 in all, while the full name still goes to the task.
            if (mName.length > 80) {
                val startPre = mName.substring(0, 30)
                val endPre = mName.substring(mName.length - 30)
                mName = "$startPre...$endPre"
            }
            vw.findViewById<TextView>(R.id.downName).text = mName
            // No length is passed to this method, so the size label always gets a fixed text.
            vw.findViewById<TextView>(R.id.downSize).text = "未知"
            vw.findViewById<TextView>(R.id.downUrl).text = downUrl
            mDownDia.c(vw)
        }
    }

    /**
     * Decides the file name and shows the confirmation dialog; Start, inside the storage request,
     * either decodes a data:image URL into a file or queues a built-in download task with the
     * given headers. With a caller name, only a missing extension is filled in. Without one, the
     * name comes from the Content-Disposition filename, else URLUtil.guessFileName, with a .bin
     * guess replaced by a name= match or the last URL path segment.
     */
    fun downloadFile(ctx:Context,name:String?, downUrl:String, contentDisposition:String?,mimetype:String?, contentLength:Long, xh:EON?){

        if(!UrlUtils.isUrl(downUrl) && !downUrl.startsWith("data:image")){
            DiaUtils.toast("无法下载文件 $downUrl")
            return
        }

        var fileName = ""
        if(name == null){
            // Group 1 is the '*' of filename*, group 2 an opening quote, group 3 the value and
            // group 4 its end. For attachment; filename="a%20b.txt" group 1 is empty and group 3
            // is a%20b.txt.
            val subData = "attachment;\\s*filename(\\*)*\\s*=([\"'])?\\s*(\"?[^\";]*)\\s*(;|\$|\")"
            var fileName2=""
            if(contentDisposition != null){
                try {
                    val cdMatcher = Pattern.compile(subData, Pattern.CASE_INSENSITIVE).matcher(contentDisposition)
                    if(cdMatcher.find() && cdMatcher.groupCount() == 4){
                        val fileNameEncoding = cdMatcher.group(1) ?: ""
                        var fileNameValue = cdMatcher.group(3) ?: ""
                        if (fileNameEncoding.isEmpty()) {
                            if (!StringUtils.isEmpty(fileNameValue)) {
                                try {
                                    // Percent escapes are decoded as UTF-8, so a%20b.txt becomes
                                    // "a b.txt"; URLDecoder also turns '+' into a space.
                                    fileNameValue = URLDecoder.decode(fileNameValue, "utf8")
                                } catch (e: UnsupportedEncodingException) {
                                    e.printStackTrace()
                                }
                            }
                            fileName2 = fileNameValue
                        } else if (fileNameEncoding == "*") {
                            // For the extended form the text before '' is the charset and the rest
                            // is decoded with it, e.g. UTF-8''a%20b.txt gives charset UTF-8 and
                            // the name "a b.txt".
                            val charset = StringUtils.substringBefore(fileNameValue, "''")
                                ?: StringUtils.substringBefore(fileNameValue, "\"\"")
                            if (charset != null) {
                                val valuePart = StringUtils.substringAfter(fileNameValue, "''")
                                    ?: StringUtils.substringAfter(fileNameValue, "\"\"")
                                if (valuePart != null) {
                                    fileNameValue = valuePart
                                    if (!StringUtils.isEmpty(fileNameValue)) {
                                        try {
                                            fileNameValue = URLDecoder.decode(fileNameValue, charset)
                                        } catch (e: UnsupportedEncodingException) {
                                            e.printStackTrace()
                                        }
                                    }
                                    fileName2 = fileNameValue
                                }
                            }
                        }
                    }
                }catch(e:IllegalStateException){

                }
            }
            if(fileName2.isEmpty()){
                // Only consulted when the header gave nothing; the Android helper builds a name
                // from the URL, disposition and MIME type.
                fileName2 = URLUtil.guessFileName(downUrl,contentDisposition?:"",mimetype ?: "") ?:""
            }
            try{
                val typeValue = UrlUtils.getFileExt(fileName2)
                // guessFileName falls back to a .bin extension when it cannot tell the type, so
                // such a guess is dropped and the header is searched again for a name= value with
                // a real extension.
                if(typeValue == "bin"){
                    fileName2 = ""
                    if(contentDisposition != null){
                        val matches = StringUtils.findAllGroups(contentDisposition, "name=(\"|'|)(.+\\.[a-zA-Z0-9]+)(\"|'|\\s|\$)")
                            ?: ArrayList()
                        // The pattern has three groups, and a four-entry result is read at index
                        // 2, the name with its extension; for inline; name=report.pdf that group
                        // captures report.pdf.
                        if(matches.size == 4){
                            fileName2 = matches[2]
                        }
                    }
                }
                if(fileName2 == ""){
                    var fileUrl = downUrl
                    if(downUrl.contains("?")){
                        fileUrl = StringUtils.substringBefore(downUrl,"?")!!
                    }
                    fileName2 = StringUtils.substringAfterLast(fileUrl,"/") ?: ""
                }
                // Any name from these steps is percent-decoded once more; a decoding error leaves
                // the name as it was because the whole block only logs exceptions.
                fileName2 = URLDecoder.decode(fileName2,"utf-8")
            }catch (e:Exception){
                e.printStackTrace()
            }
            fileName2 = fileName2.substringAfterLast('/').substringAfterLast('\\')
            if(fileName2 == "." || fileName2 == ".."){
                fileName2 = ""
            }
            fileName = fileName2
        }else{
            // A supplied name keeps its own extension; without one it gets a dot and the URL's
            // extension appended.
            val typeValue = UrlUtils.getFileExt(name)
            fileName = if(typeValue == null || typeValue.isEmpty()){
                "$name." + UrlUtils.getFileExt(downUrl)
            }else{
                name
            }
        }

        var mhType = UrlUtils.getFileExt(fileName)
        // Playlist names are saved as .mp4, case ignored, e.g. video.M3U8 becomes video.mp4.
        if(Regex("^(?i)m3u8$").matches(mhType ?: "")){
            fileName = (StringUtils.substringBefore(fileName,".") ?: fileName) + ".mp4"
        }
        // Inline images left without a name get a hash of the current nano time as the base and
        // the text between '/' and ';' as the extension, e.g. png from data:image/png;base64,...
        if(fileName.isEmpty() && downUrl.startsWith("data:image")){
            mhType = StringUtils.between(downUrl,"/",";")
            val mhName = DpUtils.md5("  " + System.nanoTime())
            fileName = "$mhName.$mhType"
        }

        App.withActivity {

            val mDownDia = b_2(it)
            val vw = View.inflate(ctx, R.layout.fv_dia_xiazai,null)
            val onClick = View.OnClickListener { v: View ->
                when (v.id) {
                    R.id.downCopyUrl -> {
                        DpUtils.copyText(ctx as Activity, downUrl)
                        mDownDia.b?.dismiss()
                    }
                    R.id.downCancel -> {
                        mDownDia.a()
                    }
                    R.id.downStart -> {
                        // Everything Start does runs inside the storage request's callback,
                        // beginning with dismissing the dialog.
                        Pw.requestStorage {
                            mDownDia.b?.dismiss()
                            // fileName is read when Start is pressed, so a rename through the name
                            // field is honoured.
                            val downName = fileName
                            if (downUrl.startsWith("data:image")) {
                                // inline image data is written straight to the download folder
                                val file = File(AppData.downloadPath + downName)
                                val bytes = try {
                                    // Everything after the first "64," is decoded, which is the
                                    // "base64," marker of a data URL; undecodable data gives null
                                    // and is reported as failed.
                                    Base64.decode(StringUtils.substringAfter(downUrl, "64,"), Base64.NO_WRAP)
                                } catch (e: Exception) {
                                    null
                                }
                                val saved = if (bytes != null) {
                                    FileIOUtils.writeFileFromIS(file, ByteArrayInputStream(bytes), null)
                                } else {
                                    false
                                }
                                // A download record is saved only when the bytes were written,
                                // with the URL, name and folder filled in.
                                if (saved) {
                                    val sql = DownloadSql()
                                    sql.downloadUrl = downUrl
                                    sql.name = fileName
                                    sql.dir = AppData.downloadPath
                                    sql.state = 8
                                    sql.save()
                                    App.toast("下载完毕")
                                } else {
                                    App.toast("下载失败")
                                }
                            } else {
                                // Network URLs are queued with the headers prepared by
                                // startDownload; a returned 0 is treated as failure.
                                val did = DownloadUtils.getOrCreateTaskId(downName.trim(), AppData.downloadPath, downUrl, xh)
                                if (did == 0L) {
                                    DiaUtils.toast(App.getString(R.string.创建任务失败))
                                } else {
                                    App.toast(App.getString(R.string.开始下载了))
                                    DownloadUtils.startTask(did)
                                }
                            }
                        }
                    }
                    R.id.downName -> {
                        DiaUtils.input(
                            App.getString(R.string.命名), App.getString(R.string.标题), fileName
                        ) { text ->
                            fileName = text
                            vw.findViewById<TextView>(R.id.downName).text = fileName
                        }
                    }
                    else -> {}
                }
            }
            vw.findViewById<View>(R.id.downCopyUrl).setOnClickListener(onClick)
            vw.findViewById<View>(R.id.downStart).setOnClickListener(onClick)
            vw.findViewById<View>(R.id.downCancel).setOnClickListener(onClick)
            vw.findViewById<View>(R.id.downName).setOnClickListener(onClick)

            // Same display shortening as downloadDef; run reads the original string while mName is
            // reassigned.
            var mName = fileName
            if (mName.length > 80) {
                mName.run{
                    val startPre = this.substring(0,30)
                    val endPre = this.substring(this.length - 30)
                    mName = "$startPre...$endPre"
                }
            }
            vw.findViewById<TextView>(R.id.downName).text = mName
            // Callers without a length, such as startDownloadWithAgent, pass 0 here.
            vw.findViewById<TextView>(R.id.downSize).text = FileUtils.formatSize(contentLength)
            vw.findViewById<TextView>(R.id.downUrl).text = downUrl
            mDownDia.c(vw)
        }

    }


    /**
     * When true, openThirdPartyUrl stops before the user host list and the callback, though hosts
     * in its fixed list still open externally.
     */
    var enableDownloadBlock = false
    /**
     * Hosts, compared exactly with the current page's host, whose outgoing links openThirdPartyUrl
     * opens in another app.
     */
    val thirdPartyWhiteList : ArrayList<String> = ArrayList()


    /**
     * Decides what happens to a link opened from a page, based on the current page's host rather
     * than the link's. Hosts in a fixed list open the link externally and close the page, blocked
     * hosts and the download-block flag do nothing, thirdPartyWhiteList hosts open it externally,
     * and any other host gets callback(true). The callback is never passed false, and nothing
     * happens when either URL is empty.
     */
    fun openThirdPartyUrl(curentUrl:String?,downUrl:String?,callback:(Boolean) -> Unit){
        val cUrl : String? = curentUrl
        if(!StringUtils.isEmpty(downUrl) && !StringUtils.isEmpty(cUrl)){

            var cCUrl:String? = null
            if(!cUrl.isNullOrEmpty()){
                cCUrl = StringUtils.substringAfter(cUrl, "://")
                val s = StringUtils.substringBefore(cCUrl, "/")
                // A whitespace-only host is ignored and the text after the scheme is used instead.
                if(!s.isNullOrEmpty() && s.replace(Regex("\\s"), "").isNotEmpty()){
                    cCUrl = s
                }
            }
            if(cCUrl == null){
                return
            }
            if(StringUtils.isEmpty(cCUrl)){
                return
            }

            val mWhList = arrayOf("vendor.example", "uland.taobao.com")
            mWhList.forEach {
                if(cCUrl == it){
                    // The link opens only when it has at least 5 characters, but PageMg.close
                    // still runs when it does not; if starting the activity throws, the page stays
                    // open.
                    App.withActivity {
                        try {
                            if(downUrl!= null && downUrl.length >= 5) {
                                val intent = Intent()
                                intent.action = Intent.ACTION_VIEW
                                intent.data = Uri.parse(downUrl)
                                it.startActivity(intent)
                            }
                            PageMg.close()
                        }catch (e:Exception){

                        }
                    }
                    // forEach is inline, so this return leaves openThirdPartyUrl itself, not just
                    // the lambda.
                    return
                }
            }


            // Links from pages on these hosts get no action at all: no app is opened and the
            // callback is not called.
            val blackList = arrayOf(
                "m.baidu.com",
                "m.jianshu.com"
            )
            blackList.forEach {
                if(cCUrl == it) {
                    return
                }
            }

            if(enableDownloadBlock){
                return
            }


            // A match opens the link without closing the page and skips the callback; failures are
            // logged.
            thirdPartyWhiteList.forEach {
                if(it != null && cCUrl == it){
                    App.withActivity {
                        try {
                            if(downUrl!= null && downUrl.length >= 5) {
                                val intent = Intent()
                                intent.action = Intent.ACTION_VIEW
                                intent.data = Uri.parse(downUrl)
                                it.startActivity(intent)
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                    return
                }
            }


            // Reached only for hosts in none of the lists; the callback runs through App.post and
            // App.withActivity.
            App.post {
                App.withActivity {
                    callback(true)
                }
            }

        }
    }

    /**
     * Injects the matched items whose runat fits the page state and sets each one's state to 3
     * after putScript has handed its code to the web view. start takes runat containing 开始 (any
     * case) or exactly document-start; body takes blank runat, 到内容 or exactly document-body;
     * complete takes 完毕 or document-end in any case. Other states inject nothing.
     */
    fun putScripts(web: WebKt, type:PageState, scriptList:List<WebScriptPutState>){
        scriptList.forEach{
            var script: WebScriptItem
            var func : () -> Unit
            when(type){
                PageState.start ->{
                    if(it.runat.contains("开始",true) || it.runat == "document-start"){
                        // Items without a script are skipped; return@forEach only moves on to the
                        // next item.
                        script = it.script?:return@forEach
                        func = {
                            it.state = 3
                        }
                    }else{
                        return@forEach
                    }
                }
                PageState.body->{
                    if(it.runat.trim().isEmpty() || it.runat.contains("到内容",true) || it.runat == "document-body"){
                        script = it.script?:return@forEach
                        func = {
                            it.state = 3
                        }
                    }else{
                        return@forEach
                    }
                }
                PageState.complete->{
                    if(it.runat.contains("完毕",true) || it.runat.equals("document-end",true)){
                        script = it.script?:return@forEach
                        func = {
                            it.state = 3
                        }
                    }else{
                        return@forEach
                    }
                }
                else->{
                    return@forEach
                }
            }

            // func sets the item's state only at the end of putScript's background job.
            putScript(script,web,func)
        }

    }

    /**
     * Builds one program for a user script and evaluates it from a background job. The program
     * assigns window[unid] a function whose parameters are GM plus one GM_* name per requested API
     * and whose body is the required libraries followed by the script file, then calls it with a
     * GM object and bridge functions from window["mborwser_tm2"]. APIs tied to a script, such as
     * getValue or registerMenuCommand, pass the unid to the bridge first.
     */
    fun putScript(script: WebScriptItem, web: WebKt, func:() -> Unit){
        App.runInBackground {
            val sb = StringBuilder()
            sb.append(" window[\"${script.unid}\"] = function(")
            val GM = StringBuilder()
            val GMs = StringBuilder()
            sb.append("GM,")
            script.yyApis.forEach {

                // Already-listed names are skipped, so GM_getValue together with GM.getValue adds
                // one parameter; the test for ",name," works because every appended name ends in a
                // comma and the first follows "GM,".
                if(!sb.contains(",${it.replace("GM.","GM_",true)},", true)){
                    val i = it.replace("GM.","GM_",true).lowercase(Locale.getDefault())
                    // Matching on the lowercased form lets gm.getValue, GM_getvalue and
                    // GM_getValue choose the same case.
                    when (i) {
                        "gm_xmlhttprequest" -> {
                            sb.append("GM_xmlhttpRequest,")
                            // Parameters and arguments are appended in the same order, so each
                            // GM_* parameter receives its own bridge function.
                            GM.append("window[\"mborwser_tm2\"].xmlhttpRequest(window[\"mborwser_tm2\"])")

                            GM.append(",")
                            GMs.append("xmlhttpRequest(...args){return window[\"mborwser_tm2\"].xmlhttpRequest(window[\"mborwser_tm2\"])(...args)},")
                        }

                        "gm_info" -> {
                            sb.append("GM_info,")
                            var s = "window[\"mborwser_tm2\"].info(\"${script.unid}\")"
                            GM.append(s)
                            GM.append(",")
                            GMs.append("info(...args){return ${s}(...args)},")
                        }

                        "gm_addstyle" -> {
                            sb.append("GM_addStyle,")

                            GM.append("window[\"mborwser_tm2\"].addStyle")

                            GM.append(",")
                            GMs.append("addStyle(...args){return window[\"mborwser_tm2\"].addStyle(...args)},")
                        }

                        "gm_addelement" -> {
                            sb.append("GM_addElement,")

                            GM.append("window[\"mborwser_tm2\"].addElement")

                            GM.append(",")
                            GMs.append("addElement(...args){return window[\"mborwser_tm2\"].addElement(...args)},")
                        }

                        "gm_getvalue" -> {
                            sb.append("GM_getValue,")
                            var s = "window[\"mborwser_tm2\"].getValue(\"${script.unid}\")"
                            GM.append(s)
                            GM.append(",")
                            GMs.append("getValue(...args){return ${s}(...args)},")
                        }

                        "gm_setvalue" -> {
                            sb.append("GM_setValue,")
                            var s = "window[\"mborwser_tm2\"].setValue(\"${script.unid}\")"
                            GM.append(s)
                            GM.append(",")
                            GMs.append("setValue(...args){return ${s}(...args)},")
                        }

                        "gm_registermenucommand" -> {
                            sb.append("GM_registerMenuCommand,")
                            var s = "window[\"mborwser_tm2\"].registerMenuCommand(\"${script.unid}\")"
                            GM.append(s)
                            GM.append(",")
                            GMs.append("registerMenuCommand(...args){return ${s}(...args)},")
                        }

                        "gm_unregistermenucommand" -> {
                            sb.append("GM_unregisterMenuCommand,")

                            var s = "window[\"mborwser_tm2\"].unregisterMenuCommand(\"${script.unid}\")"
                            GM.append(s)

                            GM.append(",")
                            GMs.append("unregisterMenuCommand(...args){return ${s}(...args)},")
                        }

                        "gm_log" -> {
                            sb.append("GM_log,")
                            GM.append("window[\"mborwser_tm2\"].log")

                            GM.append(",")
                            GMs.append("log(...args){return window[\"mborwser_tm2\"].log(...args)},")
                        }

                        "gm_getresourceurl" -> {
                            sb.append("GM_getResourceURL,")
                            var s = "window[\"mborwser_tm2\"].getResourceURL(\"${script.unid}\")"
                            GM.append(s)
                            GM.append(",")
                            GMs.append("getResourceURL(...args){return ${s}(...args)},")
                        }

                        "gm_notification" -> {
                            sb.append("GM_notification,")
                            GM.append("window[\"mborwser_tm2\"].notification")

                            GM.append(",")
                            GMs.append("notification(...args){return window[\"mborwser_tm2\"].notification(...args)},")
                        }

                        "gm_download" -> {
                            sb.append("GM_download,")
                            GM.append("window[\"mborwser_tm2\"].download")

                            GM.append(",")
                            GMs.append("download(...args){return window[\"mborwser_tm2\"].download(...args)},")
                        }

                        "gm_setclipboard" -> {
                            sb.append("GM_setClipboard,")
                            // This case appends its comma inline and adds no method to the GM
                            // object, so only the GM_setClipboard parameter carries it.
                            GM.append("window[\"mborwser_tm2\"].setClipboard,")
                        }

                        "gm_deletevalue" -> {
                            sb.append("GM_deleteValue,")
                            var s = "window[\"mborwser_tm2\"].deleteValue(\"${script.unid}\")"
                            GM.append(s)
                            GM.append(",")
                            GMs.append("deleteValue(...args){return ${s}(...args)},")
                        }

                        "gm_listvalues" -> {
                            sb.append("GM_listValues,")
                            var s = "window[\"mborwser_tm2\"].listValues(\"${script.unid}\")"
                            GM.append(s)
                            GM.append(",")
                            GMs.append("listValues(...args){return ${s}(...args)},")
                        }

                        "gm_openintab" -> {
                            sb.append("GM_openInTab,")
                            GM.append("window[\"mborwser_tm2\"].openInTab")

                            GM.append(",")
                            GMs.append("openInTab(...args){return window[\"mborwser_tm2\"].openInTab(...args)},")
                        }


                        "gm_getresourcetext" -> {
                            sb.append("GM_getResourceText,")
                            var s = "window[\"mborwser_tm2\"].getResourceText(\"${script.unid}\")"
                            GM.append(s)
                            GM.append(",")
                            GMs.append("getResourceText(...args){return ${s}(...args)},")
                        }


                        else -> {
                            "未知权限${i}"
                        }
                    }
                }
            }
            // Trailing commas are trimmed from the method list, the arguments and the parameters
            // so the resulting JavaScript stays valid.
            if(GMs.endsWith(",")){
                GMs.deleteCharAt(GMs.length-1)
            }
            // The GM object goes first to match the leading GM parameter; it always carries unid,
            // plus a method for each API that defines one.
            GM.insert(0,if(GMs.isEmpty()){
                "({unid : \"${script.unid}\"}),"
            }else{
                "({unid : \"${script.unid}\"," + GMs + "}),"
            })

            if(GM.endsWith(",")){
                GM.deleteCharAt(GM.length-1)
            }
            if(sb.endsWith(",")){
                sb.deleteCharAt(sb.length-1)
            }
            sb.append("){\n")
            script.require.forEach {
                when {
                    it.startsWith("file://") -> {
                        val file = it.substring(7)
                        sb.append(FileIOUtils.readFile2String(file))
                    }
                    it.startsWith("http") -> {
                        val cache = AppData.cachePath

                        val cacheDir = File(cache)
                        if (!cacheDir.exists()) {
                            cacheDir.mkdirs()
                        }
                        val adCache = AdCache()
                        // The cache is checked first; fetched code is stored only when longer than
                        // 100 characters, so a shorter response is fetched again next time.
                        var code = adCache.get(it)
                        if(code == null){
                            code = NetUtils.getText(it,null,6)
                            if(code != null && code.length > 100) {
                                adCache.put(-1, it, code)
                            }
                        }
                        // A library that could not be loaded is skipped together with its
                        // blank-line separator.
                        if(StringUtils.isEmpty(code)) {
                            return@forEach
                        }
                        sb.append(code)
                    }
                    else -> return@forEach
                }
                sb.append("\n\n")
            }

            sb.append("\n\n")

            // Wrapping the script in a function makes the GM_* names local parameters instead of
            // page globals.
            sb.append(FileIOUtils.readFile2String(script.filePath))

            sb.append("\n")
            sb.append("}")

            // Calls the wrapper at once. With only GM_log requested and unid u the call is
            // window["u"](({unid : "u",log(...args){return
            // window["mborwser_tm2"].log(...args)}}),window["mborwser_tm2"].log).
            sb.append("\nwindow[\"${script.unid}\"]($GM)")

            val lua = sb.toString()

            if(lua.isNotEmpty()) {
                web.evaluateJavascript(sb.toString())
            }
            // func runs right after the code is handed to evaluateJavascript, on the same
            // background job.
            func()
        }
    }



    /**
     * Acts on selected text by id: 1 copies, 2 shares, 3 passes it to Mg.load, after
     * UrlUtils.fixUrl when it is a URL. Null, empty or whitespace-only text and other ids do
     * nothing.
     */
    fun performTextAction(id:Int,string:String?){
        if(string.isNullOrEmpty()){
            return
        }
        if(string.replace(Regex("\\s"),"").isEmpty()){
            return
        }
        when(id){
            1->{
                App.withActivity {
                    DpUtils.copyText(it,string)
                }
            }
            2->{
                App.withActivity { DpUtils.share(it, string) }
            }
            3->{
                if(UrlUtils.isUrl(string)){
                    Mg.load(UrlUtils.fixUrl(string, ""))
                }else{
                    Mg.load(string)
                }
            }
        }

    }


    /**
     * Asks for a title, saves the page as the trimmed title plus .mht under filesDirPath plus
     * webpage/, and, when the dialog's third value is true, adds a home item for the saved file
     * whose icon text starts with the title's first character.
     */
    fun saveWebPage(kt: WebKt){
        cn.obsavan.apps.utils.DiaUtils.showSaveWebPage(
            com.blankj.utilcode.util.StringUtils.getString(R.string.标题),
            kt.title
        ) { s1, _, b ->
            if(s1.isNotEmpty()){
                PageMg.showLoading()
                val path = AppData.filesDirPath + "webpage"+"/"
                cn.obsavan.utils.FileUtils.createOrExistsDir(path)
                // kt must be a WebView here; any other WebKt makes the cast throw.
                val webView = kt as WebView
                webView.saveWebArchive(path + s1.trim() + ".mht")
                App.toast("已存储页面")
                PageMg.hideLoading()
                if(b){
                    // The file URL uses the trimmed title, as the saved file does; the empty check
                    // above guarantees substring(0,1) has a character to take.
                    val url = "file:///" + path + s1.trim()+ ".mht"
                    ExtendUtils.createHomeItem(
                        s1,
                        url,
                        "t:" + s1.substring(0,1) + DpUtils.textIconSuffix()
                    )
                }
            }
        }
    }

    /**
     * Opens a URL in whatever app handles ACTION_VIEW; a null URL or no handling app ends in a
     * toast.
     */
    fun openExternalUrl(ctx:Context, ourl:String?){
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(ourl)
            ctx.startActivity(intent)
        } catch (e: Exception) {
            App.toast("没有可调用的App")
        }
    }

    fun openVideoWithApp(ctx: Context, packageName: String?, url: String, errorTips: String?): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW)
            if (packageName != null) {
                intent.setPackage(packageName)
            }
            intent.setDataAndType(Uri.parse(url), "video/*")
            ctx.startActivity(intent)
            true
        } catch (e: Exception) {
            if (errorTips != null) {
                App.toast(errorTips)
            }
            false
        }
    }

    /**
     * Turns on the page config's translation flag and evaluates the bundled google/a.js asset;
     * when readAsset gives null only the flag is set and no toast shows.
     */
    fun enableWebTranslate(web: WebKt){
        web.config.enableFanyi = true
        App.run{
            FileUtils.readAsset(getContext(),"google/a.js")?.let { code->
                web.evaluateJavascript(code)
                toast(getString(R.string.稍等片刻))
            }
        }
    }

    // maps the translation hosts onto the bundled google assets
    fun getGoogleAssetUrl(url: String): String? {
        // Reduces the URL to its host the same way AdblockViewListener does, removing scheme, path
        // and port.
        val host: String
        if (StringUtils.isEmpty(url)) {
            host = ""
        } else {
            var s = if (url.contains("://")) StringUtils.substringAfter(url, "://") ?: url else url
            if (s.contains("/")) {
                s = StringUtils.substringBefore(s, "/") ?: s
            }
            if (s.contains(":")) {
                s = StringUtils.substringBefore(s, ":") ?: s
            }
            host = s
        }
        if (host.contains("google") || host.contains("gstatic.com")) {
            val hosts = arrayOf(
                "translate.google.com",
                "translate.googleapis.com",
                "www.google.com",
                "www.gstatic.com",
                "translate-pa.googleapis.com"
            )
            for (item in hosts) {
                if (item == host) {
                    var path = url
                    if (path.contains("?")) {
                        path = StringUtils.substringBefore(path, "?") ?: ""
                    }
                    return "as:" + "google/" + item + StringUtils.substringAfter(path, item)
                }
            }
        }
        return null
    }

    /**
     * Hides each element matching the rule's CSS selector by replacing its whole style attribute
     * with display:none!important. The selector is quote-escaped and placed inside the
     * querySelectorAll string; an empty selector does nothing, and elements added later are not
     * affected.
     */
    fun sendHideElementRule(rule: AdReg,web: WebKt){
        App.withActivity {
            val rules = rule.selector
            if(StringUtils.isEmpty(rules)){
                return@withActivity
            }
            val jsCode = ("var ls = document.querySelectorAll(\"rulexxx\");\n" +
            "            if(ls.length > 0){\n" +
            "                for (var i = 0;i<ls.length;i++){\n" +
            "                    ls[i].setAttribute('style', 'display:none!important');\n" +
            "                }\n" +
            "            }").replace("rulexxx", StringUtils.escapeQuotes(rules, "\""))

            web.evaluateJavascript(jsCode)
        }
    }

    /**
     * Matched script items by page sign. An entry is built once and nothing in this object removes
     * it, so later calls with the same sign get the same items, with their state, whatever url
     * they pass.
     */
    val pageScriptCache: HashMap<String, MutableList<WebScriptPutState>> = HashMap()
    /**
     * Returns null for an empty page sign. Scripts with no match rules apply to every page; others
     * need one rule to match the url.
     */
    fun getMatchedScripts(pageSign: String, url: String): List<WebScriptPutState>?{
        if(pageSign == ""){
            return null
        }

        var list = pageScriptCache[pageSign]
        if(list == null){
            list = ArrayList()
            for (sItem in PluginUtils.scripts){

                // a script with match rules only runs where one of them matches
                if (sItem.match.isNotEmpty()) {
                    var scriptMatch = false
                    for (mRule in sItem.match){
                        if(StringUtils.isComment(mRule)){continue}

                        var rule = mRule.trim()

                        // Rule forms are tried in order: /regex/ searched anywhere in the url,
                        // with an invalid pattern counting as no match; rules starting with * or
                        // http through UrlUtils.matchRule; a bare domain compared with the url's
                        // domain; anything else as a wildcard with one leading / dropped.
                        if(rule.substring(0,1) == "/" && rule.substring(rule.length-1) == "/") {
                            rule = rule.substring(1,rule.length-1)
                            scriptMatch = try {
                                Regex(rule).containsMatchIn(url)
                            } catch (e: Exception) {
                                false
                            }
                        } else if(rule.substring(0,1) == "*" || rule.startsWith("http")) {
                            scriptMatch = UrlUtils.matchRule(url,mRule,false)
                        } else if(Regex("^[a-zA-Z0-9-]+\\.[a-zA-Z]+$").matches(rule)) {
                            scriptMatch = rule == UrlUtils.getDomain(url)
                        } else {
                            scriptMatch = StringUtils.matchWildcard(url, if(rule.substring(0,1)=="/") rule.substring(1) else rule)
                        }
                        if(scriptMatch) {
                            break
                        }
                    }
                    if (!scriptMatch) {
                        continue
                    }
                }

                // Each matched script gets its own item, with its runat copied and state 0, which
                // putScripts later filters and updates.
                val mItem = WebScriptPutState()
                mItem.script = sItem
                mItem.runat = sItem.runat
                mItem.state = 0

                list.add(mItem)
            }
            pageScriptCache[pageSign] = list
        }

        return list
    }

    /**
     * Opens an external download manager's main screen by explicit component; on failure it shows
     * the error text with NAME replaced and calls Mg.load("dia:download").
     */
    fun openAdmDownloader(){
        try {
            val intent = Intent()
            intent.setClassName("com.dv.adm", "com.dv.get." + "Main")
            App.withFrame {
                it.startActivity(intent)
            }
        } catch (e: java.lang.Exception) {
            DiaUtils.toast(App.getString(R.string.openDownloadManagerError).replace("NAME","ADM"))
            Mg.load("dia:download")
        }
    }

    /**
     * Same steps as openAdmDownloader for the other external download manager.
     */
    fun openIdmDownloader(){
        try {
            val intent = Intent()
            intent.setClassName("idm.internet.download.manager.plus", "idm.internet.download.manager." + "MainActivity")
            App.withFrame {
                it.startActivity(intent)
            }
        } catch (e: java.lang.Exception) {
            DiaUtils.toast(App.getString(R.string.openDownloadManagerError).replace("NAME","IDM"))
            Mg.load("dia:download")
        }

    }

    /**
     * Both halves come from the one ReentrantReadWriteLock made in init, so a writeLock holder
     * excludes readers and other writers.
     */
    val readLock: ReentrantReadWriteLock.ReadLock
    val writeLock: ReentrantReadWriteLock.WriteLock

    init {
        val lock = ReentrantReadWriteLock()
        readLock = lock.readLock()
        writeLock = lock.writeLock()
    }

    /**
     * Shares the URL as text/plain with one external downloader package, adding each header as a
     * string extra named by its key; a null map adds none. If starting fails, a toast is shown.
     */
    fun downloadWithIdm(xh: EON?, downUrl: String?) {
        try {
            val intent = Intent(Intent.ACTION_SEND).apply {
                setPackage("idm.internet.download.manager.plus")
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, downUrl)
                xh?.let {
                    it.forEach {
                        putExtra(it.key,it.value.toString())
                    }
                }
            }

            App.withActivity {
                it.startActivity(intent)
            }
        } catch (e: Exception) {
            App.toast("无法调用IDM下载器，请确认是否已安装")
        }
    }

    /**
     * Opens the in-page find bar: typing searches the page, the arrows step through matches, a
     * counter shows current/total, and exit clears highlights, removes the bar and puts the
     * content frame back under the status bar. The bar sits under the status bar and the frame is
     * moved below it.
     */
    fun showTextSearch(ctx: d_2, page: WebPage) {
        // Only one bar per page; a second call while it is open does nothing.
        if (page.mTextSearceView != null) {
            return
        }
        val mWeb = page.mWeb ?: return
        val view = View.inflate(ctx, R.layout.page_web_text_search, null)
        val text = view.findViewById<EditText>(R.id.searchtextInputTd)
        text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                mWeb.findAllAsync(s?.toString() ?: "")
            }
        })
        val ttmsg = view.findViewById<View>(R.id.searchtextTtmsg) as TextView
        ttmsg.text = "0/0"
        page.mTextSearceView = view
        val onClick = View.OnClickListener { v: View ->
            when (v.id) {
                R.id.searchtextDown -> mWeb.findNext(true)
                R.id.searchtextUp -> mWeb.findNext(false)
                R.id.searchtextExit -> {
                    DpUtils.setKeyboardVisible(ctx, text, false)
                    mWeb.clearMatches()
                    page.mRoot.removeView(page.mTextSearceView)
                    page.mTextSearceView = null
                    // addRule for BELOW replaces the frame's earlier BELOW anchor, so pointing it
                    // back at the status bar undoes the shift made when the bar opened.
                    val mframe = page.mSwipe ?: page.mFrame
                    (mframe?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.BELOW, R.id.statebar)
                }
            }
        }
        view.findViewById<View>(R.id.searchtextDown).setOnClickListener(onClick)
        view.findViewById<View>(R.id.searchtextUp).setOnClickListener(onClick)
        view.findViewById<View>(R.id.searchtextExit).setOnClickListener(onClick)
        // Only these two web view types report counts here; with others the counter stays 0/0.
        if (mWeb is MWebKt) {
            // activeMatchOrdinal is zero-based, so the first of 5 matches shows 1/5 and no match
            // shows 0/0.
            mWeb.setFindListener { activeMatchOrdinal, numberOfMatches, _ ->
                ttmsg.text = "${if (numberOfMatches > 0) activeMatchOrdinal + 1 else 0}/$numberOfMatches"
            }
        } else if (mWeb is XWebKt) {
            mWeb.setFindListener { activeMatchOrdinal, numberOfMatches, _ ->
                ttmsg.text = "${if (numberOfMatches > 0) activeMatchOrdinal + 1 else 0}/$numberOfMatches"
            }
        }
        mWeb.findAllAsync("")
        // This id is what the frame's BELOW rule refers to at the end of this method.
        view.id = R.id.frameSearchInput
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.BELOW, R.id.statebar)
        page.mRoot.addView(view, params)
        // Without a swipe layout or frame the bar is still added, but nothing is shifted and the
        // keyboard is not shown.
        val mframe = page.mSwipe ?: page.mFrame ?: return
        (mframe.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.frameSearchInput)
        DpUtils.setKeyboardVisible(ctx, text, true)
    }

}
