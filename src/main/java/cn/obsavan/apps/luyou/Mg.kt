/*
 * Turns address strings into opened pages or direct actions. load is the entry point: it lets
 * route.intercept take user-script links, handles prefixes that act at once (floating player,
 * search box, dialogs, mapi installs), and passes every other address to resolvePage. resolvePage
 * builds a Page by scheme and hands it to a callback, and showPage opens it on the themed screen.
 * When no page comes back, load hands the address to an Android VIEW intent instead. saveTmp and
 * resolveTmpSign share tmpCache and the static memory cache, so a long string can travel inside an
 * address as a short tmp_ sign. The search helpers fill engine templates with an encoded key.
 */
package cn.obsavan.apps.luyou

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.e3.ev.EVPageDataItem
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.PageUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.HomePage
import cn.obsavan.page.VideoPage
import cn.obsavan.page.QmPage
import cn.obsavan.page.dia.FvDiaMg
import cn.obsavan.page.local.LocalPage
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.toolutils.substringBetween
import cn.obsavan.utils.AssetUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.tugoubutu.liulanqi.R
import java.io.File
import java.net.URLDecoder
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.URLEncoder
import org.litepal.LitePal

object Mg {
    /**
     * Holds true for a sign while its value lives only in the memory cache; the entry is removed
     * once the background write to AppData.tmpPath is done. It is read and written under
     * synchronized because saveTmp's writer runs on another thread.
     */
    val tmpCache = HashMap<String, Boolean>()

    /**
     * The callback gets the page or null, either before this returns or later through
     * QmPage.createAsync. Branch order matters: m:home, m:video and m:webvideo must come before
     * the catch-all m: branch, and m:webvideo does not start with m:video, so each one reaches its
     * own case.
     */
    fun resolvePage(url: String, referer: String, translate: Boolean, callback: (Page?) -> Unit) {
        when {
            // For example, qr:12?file=a.js gives itemId 12 and editFile a.js, while qr:abc gives
            // itemId 0 and no editFile. The toolutils substring helpers are nullable, so each
            // result has a fallback.
            url.startsWith("qr:") -> {
                val aid = url.substringAfter(":")?:""
                var qid = aid.toLongOrNull()?:0L
                var file = ""
                if(aid.contains("?")) {
                    qid = aid.substringBefore("?")?.toLongOrNull()?:0L
                    file = aid.substringAfter("file=")?:""
                }
                val wv = ExtendStudio()
                wv.arguments = Bundle().apply {
                    putLong("itemId", qid)
                    if(file.isNotEmpty())
                        putString("editFile", file)
                }
                callback.invoke(wv)
            }
            url.startsWith("qm:") -> {
                val aid = url.substringAfter(":")?:""
                var qid = aid.toLongOrNull()?:0L
                var file = ""
                if(aid.contains("?")) {
                    qid = aid.substringBefore("?")?.toLongOrNull()?:0L
                    file = aid.substringAfter("file=")?:""
                }

                // The key is the text between index 3 and the first / after it. For
                // qm:abc/list?x=1 the / is at index 6, so the key is abc. With no /, the key is
                // null and the sign-or-id path below is used.
                val key = url.indexOf("/", 3).takeIf { it > -1 }?.let { url.substring(3, it) }
                if(key != null) {
                    // qm:sign/path?name=value
                    val ks = LitePal.where("sign=?", key).findFirst(KuoZhanSql::class.java)
                    // An unknown sign yields null, which makes load fall back to the system VIEW
                    // intent.
                    if (ks == null) {
                        callback.invoke(null)
                        return
                    }
                    val params = LinkedHashMap<String, String>()
                    // Pairs are split on &, and a pair with an empty name is dropped. Values are
                    // URL-decoded as UTF-8, and the raw text is kept if decoding throws. A later
                    // duplicate name overwrites an earlier one.
                    url.substringAfter("?")?.split("&")?.forEach {
                        val pk = it.substringBefore("=")
                        var pv = it.substringAfter("=")?:""
                        pk?: return@forEach
                        if(pk.isNotEmpty()) {
                            if(pv.isNotEmpty()) pv = kotlin.runCatching { URLDecoder.decode(pv, "utf-8") }.onFailure { it.printStackTrace() }.getOrDefault(pv)
                            params[pk] = pv
                        }
                    }
                    // The pre parameter is wrapped in an EVPageDataItem, and the key parameter
                    // goes to QmPage.create as its last argument, with an empty string when it is
                    // absent.
                    val m = params["pre"]
                    val pre = m?.let { EVPageDataItem(it) }
                    // The page path is what lies between / and ?. When substringBetween gives
                    // null, for instance when there is no ?, everything after the first / is used.
                    val rkey = url.substringBetween("/", "?")?:url.substringAfter("/")
                    val wv = QmPage.create(ks.id, 0, rkey?:url, pre, params["key"]?:"")
                    callback.invoke(wv)
                    return
                } else {
                    // With no /, a 32-character value after qm: is looked up as an extension sign
                    // and opened asynchronously. The return inside the inline let leaves
                    // resolvePage itself. Any other value falls through to the numeric id handling
                    // below.
                    val key2 = url.substringAfter(":")
                    key2?.let {
                        if (key2.length == 32) {
                            val ks = LitePal.where("sign=?", key2).findFirst(KuoZhanSql::class.java)
                            ks?.let {
                                QmPage.createAsync(ks.id, null) {
                                    callback.invoke(it)
                                }
                                return
                            }
                        }
                    }
                }
                // qm:12 opens extension 12 asynchronously, and qm:12?file=x.html opens file x.html
                // of extension 12 at once. A non-numeric id becomes 0.
                if(file.length == 0) {
                    QmPage.createAsync(qid, null) {
                        callback.invoke(it)
                    }
                } else {
                    val wv = QmPage.create(qid, 0, file, null, null)
                    callback.invoke(wv)
                }
            }
            url.startsWith("m:home") -> callback.invoke(HomePage.newInstance(url))
            url.startsWith("m:video") -> {
                // With one parameter, its value serves as both name and address. With more, the
                // url parameter (or else the first one) is the address, and the name parameter (or
                // else the address) is the title.
                val params = PageUtils.parseParams(url)
                if (params.size == 0) {
                    DiaUtils.showMessage("无效地址 $url")
                    callback.invoke(null)
                } else if (params.size == 1) callback.invoke(
                    VideoPage.create(params[0].v, params[0].v)
                ) else {
                    val cu = params.firstOrNull { it.a == "url" }?.v?: params[0].v
                    val nu = params.firstOrNull { it.a == "name" }?.v?: cu
                    callback.invoke(VideoPage.create(nu, cu))
                }
            }
            url.startsWith("m:webvideo") -> {
                // Same parameter rules as m:video, but VideoPage.create gets false as its third
                // argument.
                val params = PageUtils.parseParams(url)
                if (params.size == 0) {
                    DiaUtils.showMessage("无效地址 $url")
                    callback.invoke(null)
                } else if (params.size == 1) callback.invoke(
                    VideoPage.create(params[0].v, params[0].v, false)
                ) else {
                    val cu = params.firstOrNull { it.a == "url" }?.v?:params[0].v
                    val nu = params.firstOrNull { it.a == "name" }?.v?:cu
                    callback.invoke(VideoPage.create(nu, cu, false))
                }
            }
            url.startsWith("m:") -> {
                // Every remaining m: address opens a LocalPage, which receives the full address as
                // its url argument.
                val lp = LocalPage()
                lp.arguments = Bundle().also {
                    it.putString("url", url)
                }
                callback.invoke(lp)
            }
            url.startsWith("so:") -> {
                // For example, so:7/rust gives MsoPage id 7 and key rust. A missing or non-numeric
                // id gives null.
                val sid = url.substringAfter(":")
                val id = sid?.substringBefore("/")?.toLongOrNull()
                if (sid == null || id == null) {
                    callback.invoke(null)
                } else {
                    val key = sid.substringAfter("/")
                    val v = MsoPage.create(id, key?:"")
                    callback.invoke(v)
                }
            }
            url.startsWith("file") || url.startsWith("content://") || url.startsWith("https://", true) || url.startsWith("http://", true) -> {
                val v = WebPage.create(url, referer, 0, translate)
                callback.invoke(v)
            }
            else -> {
                callback.invoke(null)
            }
        }
    }

    // Values saved by saveTmp are served from memory until they are written to AppData.tmpPath
    fun resolveTmpSign(sign: String): String {
        // Only 36-character strings are treated as signs; anything else comes back unchanged. A
        // flagged sign is read from memory first. If the memory entry has just been removed, the
        // file is read, because saveTmp writes the file before it clears the memory copy. A sign
        // that matches nothing comes back as itself.
        if (sign.length != 36) return sign
        if (synchronized(tmpCache) { tmpCache.containsKey(sign) && tmpCache[sign] == true }) {
            CacheMemoryStaticUtils.get<String>(sign)?.let { return it }
        }
        return if (sign.startsWith("tmp_")) {
            if(File(AppData.tmpPath + sign).isFile) {
                val ret = FileIOUtils.readFile2String(AppData.tmpPath + sign)
                if (ret != null) {
                    return ret
                }
            }
            sign
        } else {
            sign
        }
    }

    /**
     * The ":" shorthand is rewritten according to the 功能界面窗口化 setting, which defaults to true. For
     * example, :set becomes dia:set when the setting is on and m:set when it is off, and then goes
     * through load again.
     */
    fun load(url: String, referer: String = "", isNewWindow: Boolean = false, isBackThread: Boolean = false, translate: Boolean = false) {
        if(route.intercept(url)){
            return
        }
        if(url.startsWith(":")){
            if(SetupPreferences.getBoolean("功能界面窗口化", true)) {
                load("dia$url", referer, isNewWindow, isBackThread)
            }else{
                load("m$url", referer, isNewWindow, isBackThread, translate)
            }
        }else if (url.startsWith("m:fvideo")) {
            val params = PageUtils.parseParams(url)
            if (params.size == 0) {
                App.echo("无效地址 $url")
            } else if (params.size == 1) FloatPlayerUtils.start(params[0].v, params[0].v) else {
                val cu = params.firstOrNull { it.a == "url" }?.v?:params[0].v
                val nu = params.firstOrNull { it.a == "name" }?.v?:cu
                FloatPlayerUtils.start(nu, cu)
            }
        } else if (url.startsWith("m:so")) {
            App.runWithTheme {
                it.openSearch(null)
            }
        } else if (url.startsWith("m:set-ad")) {
            // The ad settings page opens only when ad blocking is already enabled, or when
            // checkAdblockEnabled reports true.
            if (!AppConfigUtils.adblockEnabled) {
                ExtendUtils.checkAdblockEnabled {
                    if(it) {
                        getPage(url, referer, translate) {
                            showPage(it, isNewWindow, isBackThread)
                        }
                    }
                }
            } else {
                getPage(url, referer, translate) {
                    showPage(it, isNewWindow, isBackThread)
                }
            }
        } else if (url.startsWith("dia:")) {
            // The menu aliases call onTouchStart(0, 0) and the window aliases call onTouchEnd(0,
            // 0). Any other action opens an FvDiaMg dialog, using the action as its fragment tag.
            val action = url.substring(4)
            App.runWithTheme {
                if (it.isDetached)
                    return@runWithTheme
                if (action == "menu" || action == "caidan" || action == App.string(R.string.菜单)) {
                    it.onTouchStart(0f, 0f)
                } else if (action == "chuangkou" || action == "windows" || action == App.string(R.string.窗口)) {
                    it.onTouchEnd(0f, 0f)
                } else {
                    FvDiaMg.create(action, null).show(it.ctx.supportFragmentManager, action)
                }
            }
        } else if(url.startsWith("mapi:")) {
            try {
                installMApi(url)
            } catch (e: Exception) {
                App.echo(App.string(R.string.安装失败) + "\n " + e)
            }
        } else {
            // When resolvePage gives no page, an address of at least 5 characters is offered to
            // the system as a VIEW intent. A failure, such as no app able to handle it, is only
            // printed.
            resolvePage(url, referer, translate) {
                if (it != null) {
                    showPage(it, isNewWindow, isBackThread)
                } else {
                    App.runOnActivity {
                        kotlin.runCatching {
                            if(url.length >= 5) {
                                val intent = Intent()
                                intent.action = "android.intent.action.VIEW"
                                val contentUrl = Uri.parse(url)
                                intent.data = contentUrl
                                it.startActivity(intent)
                            }
                        }.onFailure {
                            it.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * The text after mapi: is split at the first /. For example, mapi:js/<code> installs <code> as
     * a user script through route.installJs with no callback. Any api value not listed does
     * nothing, and install errors are shown as a message.
     */
    fun installMApi(p: String) {
        val params = p.substringAfter(":")?:return
        val api = params.substringBefore("/")?:params
        val body = params.substringAfter("/")?:""
        try {
            when (api) {
                "so" -> ExtendUtils.installSearchEngine(body, true) {
                    DiaUtils.showMessage(App.string(R.string.安装成功))
                }
                "qm" -> {
                    ExtendUtils.install(body, null)
                }
                "js" -> {
                    route.installJs(body, null)
                }
                "ad" -> ExtendUtils.installAd(body)
                "del-qm" -> {
                }
            }
        } catch (e: Exception) {
            App.echo(App.string(R.string.安装失败) + "\n" + e)
        }
    }

    fun openFile(path: String) {
        if(!kotlin.runCatching { File(path).exists() }.getOrDefault(false)) {
            App.echo(App.string(R.string.找不到文件))
            return
        }
        if(UrlUtils.getExtension(path) == "mqz" && File(path).length() < (1024*1024*2)) {
            val txt = if (kotlin.runCatching { File(path).exists() }.getOrDefault(false)) {
                kotlin.runCatching { File(path) }
                    .mapCatching { it.readText() }
                    .onFailure { it.printStackTrace() }.getOrNull()
            } else {
                ""
            }
            ExtendUtils.install(txt ?: "", null)
        } else {
            App.runWithTheme { it ->
                if(UrlUtils.isStreamUrl(path)) {
                    it.openPage(VideoPage.create(UrlUtils.getLastPathSegment(path)?: path, "file://$path", true))
                } else {
                    AssetUtils.openWith(it.ctx, path)
                }
            }
        }
    }

    // Copies what a content or file Uri points at into AppData.tmpPath; null when it can't be read.
    fun uri2File(uri: Uri, name: String?): File? {
        // A Uri with no scheme or a file scheme is used in place, without a copy, and only if it
        // is a regular file. Other Uris are copied, by default to tmp_<nanoTime>_<last segment>. A
        // given name overwrites any existing file of that name in the tmp folder.
        if (uri.scheme == null || uri.scheme == "file") return uri.path?.let { File(it) }?.takeIf { it.isFile }
        return kotlin.runCatching {
            val file = File(AppData.tmpPath + (name ?: ("tmp_" + System.nanoTime() + "_" + (uri.lastPathSegment?.substringAfterLast('/') ?: ""))))
            App.instance.contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            file
        }.onFailure { it.printStackTrace() }.getOrNull()
    }

    fun saveTmp(v: String): String {
        // The sign is regenerated until tmpCache does not already hold it. The value is cached in
        // memory and flagged before the sign is returned, so resolveTmpSign can serve it at once.
        // The file is written later on the fixed thread, then the memory copy and the flag are
        // cleared, in that order.
        var s = "tmp_" + DimenUtils.hash("v" + v.length + System.nanoTime())
        while (synchronized(tmpCache) { tmpCache.containsKey(s) }) {
            s = "tmp_" + DimenUtils.hash("66" + v.length + System.nanoTime() + DimenUtils.randomInt(0, 555))
        }
        CacheMemoryStaticUtils.put(s, v)
        synchronized(tmpCache) { tmpCache[s] = true }
        App.runOnFixedThread {
            kotlin.runCatching {
                FileIOUtils.writeFileFromString(AppData.tmpPath + s, v)
                CacheMemoryStaticUtils.remove(s)
                synchronized(tmpCache) { tmpCache.remove(s) }
            }
        }
        return s
    }

    fun loadSearchKey(key: String) {
        // URLEncoder gives form encoding, so a space becomes + in the search address.
        val url = buildSearchUrl(AppData.defaultEngine, URLEncoder.encode(key, "utf-8"))
        showPage(WebPage.create(url, ""))
    }

    /**
     * An empty template comes back empty. m:so and url:so templates mean the default engine, which
     * is set to the sogou engine first if it is unset. Known engine URL prefixes are swapped for
     * the stored templates.
     */
    fun buildSearchUrl(p: String, k: String): String {
        var plan = p
        var key = k
        if (plan.length == 0) return plan

        if (plan.startsWith("m:so") || plan.startsWith("url:so")) {
            if (AppData.defaultEngine.isEmpty()) {
                AppData.setDefaultEngine(AppData.sogouEngine)
            }
            plan = AppData.defaultEngine
        }

        if (plan.startsWith("https://wap.sogou.com/web/")) {
            plan = AppData.sogouEngine
        } else if (plan.startsWith("https://m.baidu.com/") && plan.contains("s?word=")) {
            plan = AppData.baiduEngine
        } else if (plan.startsWith("https://m.toutiao.com/") && plan.contains("?keyword=")) {
            plan = AppData.toutiaoEngine
        }

        // The first placeholder found in this order is used. *** is tested before ** because
        // replacing ** inside q=*** with k would give q=k*.
        val thisSubKey =
            if (plan.contains("#KEY#")) "#KEY#" else if (plan.contains("%key%")) "%key%" else if (plan.contains(
                    "%s"
                )
            ) "%s" else if (plan.contains("%@")) "%@" else if (plan.contains("***")) "***" else if (plan.contains(
                    "**"
                )
            ) "**" else ""

        var url = plan
        if (thisSubKey.isNotEmpty()) {
            url = url.replace(thisSubKey, key)
        }
        return url
    }

    fun getPage(url: String, referer: String, translate: Boolean, callback: (Page) -> Unit) {
        // Unlike load, a null result is dropped silently here, with no intent fallback.
        resolvePage(url, referer, translate){
            if(it != null) {
                callback.invoke(it)
            }
        }
    }

    fun showPage(p: Page, isNewWindow: Boolean = false, isBackThread: Boolean = false) {
        App.runWithTheme {
            it.openPage(p, isNewWindow, isBackThread)
        }
    }

    fun postLoad(url: String) {
        // Defers the load until App reports ready, so callers on other threads or at startup can
        // queue an address.
        App.runWhenReady {
            load(url, "")
        }
    }

    fun loadSearchEngine(id: Long, k: String, isNewWindow: Boolean) {
        // A key longer than 5 characters that starts with an internal prefix is treated as an
        // address, not as a search term.
        if (k.length > 5 && (k.startsWith("m:") || k.startsWith("dia:") || k.startsWith("mapi:") || k.startsWith("file:"))) {
            postLoad(k)
            return
        }

        if (id == 0L) {
            // Id 0 means the first type-5 extension by position. If there is none, the default
            // engine is used.
            val kuo = LitePal.where("type=5").order("position asc")
                .findFirst(KuoZhanSql::class.java)
            if (kuo != null) {
                loadSearchEngine(kuo.id, k, isNewWindow)
            } else {
                loadSearchKey(k)
            }
            return
        }

        try {
            // An unreadable main.eon makes the !! throw, and the catch below falls back to the
            // default engine. If the 搜索引擎 entry is missing, nothing is opened.
            var ezbjson = FileIOUtils.readFile2String("${AppData.getExtendPath2(id)}main.eon")

            val eon = EONObject(ezbjson!!)
            val eon2 = eon.getArrayObj("搜索引擎")
            if (eon2 != null) {
                // A single object entry is either a 轻站 page, with 地址 as its path and the key
                // passed through, or a web search. The web search encodes the key in 编码 (UTF-8
                // when blank) and fills both the address template and the POST template. Any other
                // shape opens an MsoPage.
                val p = if (eon2.datas.size == 1 && eon2.datas[0] is EONObject) {
                    val eon3 = eon2.datas[0] as EONObject

                    val type = eon3.getStr("类型")
                    val url = eon3.getStr("地址") ?: ""
                    if (type == "轻站") {
                        QmPage.create(id, 0, url, null, k)
                    } else {
                        val post = eon3.getStr("POST") ?: ""
                        val code = eon3.getStr("编码")
                        val keyx = URLEncoder.encode(k, code?.takeIf { it.isNotEmpty() } ?: "utf-8")
                        val purl = buildSearchUrl(url, keyx)
                        val purlpost = buildSearchUrl(post, keyx)
                        WebPage.create(purl, referer = "", post = purlpost, keyword = keyx, engineId = id.toInt())
                    }
                } else {
                    MsoPage.create(id, k)
                }
                showPage(p, isNewWindow)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            loadSearchKey(k)
            return
        }

    }
}

/**
 * Routes Mg.load and WebPage try before a page is opened, and the user-script install they lead to.
 */
object route {
    // A link to a user script (*.user.js) is fetched and shown in the script editor (m:webscript-create),
    // where it is installed; every other address is left to the caller.
    fun intercept(url: String): Boolean {
        // Only http or https addresses whose Uri path ends in .user.js, ignoring case, are taken;
        // the query string does not affect the check. true is returned before the download
        // finishes. The fetched text reaches the editor as a tmp_ sign through saveTmp, and a
        // failed request or a null body shows the 安装失败 message.
        if (!url.startsWith("http://", true) && !url.startsWith("https://", true)) return false
        if (Uri.parse(url).path?.endsWith(".user.js", true) != true) return false
        App.runOnFixedThread {
            val code = kotlin.runCatching {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body?.string() }
            }.getOrNull()
            if (code == null) {
                App.echo(App.string(R.string.安装失败))
            } else {
                Mg.postLoad("m:webscript-create?script=" + Mg.saveTmp(code))
            }
        }
        return true
    }

    // Installs a user script from its text: the header gives the record, a script of the same name is
    // replaced, the code is written to the record's file. callback gets whether it was saved.
    fun installJs(text: String, callback: ((Boolean) -> Unit)?) {
        try {
            ExtendUtils.parseUserScriptHeader(text) { code, sql ->
                if (sql.name.isEmpty()) {
                    callback?.invoke(false)
                    return@parseUserScriptHeader
                }
                val old = LitePal.where("name=?", sql.name).findFirst(WebScriptSql::class.java)
                // A script with the same name keeps the old id, sign and base object id, so save()
                // writes over that row rather than adding a second one.
                if (old != null) {
                    sql.id = old.id
                    sql.sign = old.sign
                    sql.assignBaseObjId(old.id.toInt())
                }
                sql.save()
                // The code is written after the record is saved, and only then is the script
                // refreshed by its id.
                FileIOUtils.writeFileFromString(sql.filePath, code)
                PluginUtils.refreshWebScript(sql.id)
                callback?.invoke(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.invoke(false)
        }
    }
}
