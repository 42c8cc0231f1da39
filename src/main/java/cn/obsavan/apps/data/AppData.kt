/*
 * Holds process-wide app state: screen metrics, user-agent strings, directory paths, search engine
 * URLs and a user ID builder. The paths start empty and are filled by initWindow, which needs an
 * Activity and must run before anything reads them. initWindow creates the folders, reads the
 * screen size and runs the version migration. It then loads each engine URL from the "engee" store
 * and passes it to a setter that also writes it to its own preferences file. Finally it queues
 * background work that loads plugins and ad-block state and, except on first open, clears X5 and
 * video caches.
 */
package cn.obsavan.apps.data

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Environment
import android.webkit.WebSettings
import androidx.core.content.edit
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.PrefsStore
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.apps.utils.VersionFactory
import cn.obsavan.toolutils.beforeLast
import cn.obsavan.toolutils.isEmptyText
import cn.obsavan.toolutils.joinArgs
import cn.obsavan.utils.AssetUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.pw.Pw
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.tencent.smtt.sdk.QbSdk
import java.io.File
import org.litepal.LitePal

object AppData {

    /**
     * Screen width and height in pixels, densityDpi and status bar height; all stay 0 until
     * initWindow fills them.
     */
    @JvmField
    var screenWidth = 0
    var screenHeight = 0
    var screenDensity = 0
    var statusBarHeight = 0
    // 1 once initWindow has run in this process; MainActivity.onResume runs it again while both are 0.
    var activityState = 0
    var pageState = 0
    var adBlockEnabled = false

    /** Whether the app shows its night colours; MainActivity sets it from the night-mode setting. */
    var isNight = false
    /**
     * Set by the enableX5WebView callback to whether the X5 view finished initialising
     * successfully.
     */
    var x5Ready = false
    var proxyEnabled = false

    /**
     * Read from the "webviewcoreua" setting when the object loads; initWindow only fills it in
     * memory and does not write it back.
     */
    @JvmField
    var webViewCoreUa: String =
        SetupPreferences.getString("webviewcoreua", "")


    /**
     * Changed only through setWebViewUa, which also saves it.
     */
    var webViewUa: String =
        SetupPreferences.getString("webviewUa", "")
        private set


    /**
     * Falls back to a fixed desktop Chrome string when the "pcModeUa" setting is unset.
     */
    var pcModeUa: String = SetupPreferences.getString(
        "pcModeUa",
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36"
    )

    /**
     * Every directory path here ends with "/", so file names are appended directly.
     */
    @JvmField
    var filesDirPath: String = ""
    @JvmField
    var extendPath: String = ""
    var adBlockPath: String = ""
    var webScriptPath: String = ""

    var externalStoragePath: String = ""
    @JvmField
    var downloadPath: String = ""
    @JvmField
    var cachePath:String = ""

    /**
     * The getter returns the stored value unchanged; initWindow sets it under cachePath.
     */
    var imagePath = ""
        get() {
            return field
        }

    // The WebDAV bookmark sync rules (a JSON list of BookmarkRule), the web bookmarks kept for backups,
    // and the folder m3u8 downloads are written to.
    val bookmarkRulePath get() = filesDirPath + "bookmark_rule.json"
    val webBookmarkPath get() = filesDirPath + "webbookmarks.json"
    val M3u8Dir get() = downloadPath + "m3u8/"

    /**
     * Only initWindow assigns it; getTempPath and the startup cleanup build on it.
     */
    var tmpPath: String = ""
        get() {
            return field
        }
        private set

    @SuppressLint("SdCardPath")
    fun initWindow(activity: Activity) {
        filesDirPath = activity.filesDir.toString() + "/"
        adBlockPath = filesDirPath + "adblock/"
        // Each folder is created only when nothing exists at its path yet; the result of mkdirs is
        // not checked.
        File(adBlockPath).apply {
            if (!exists()) {
                mkdirs()
            }
        }

        webScriptPath = filesDirPath + "webscript/"
        File(webScriptPath).apply {
            if (!exists()) {
                mkdirs()
            }
        }

        extendPath = filesDirPath + "qm/kuozhan/"
        File(extendPath).apply {
            if (!exists()) {
                mkdirs()
            }
        }

        externalStoragePath = Environment.getExternalStorageDirectory().absolutePath
        // 获取不到外部存储路径时使用 sdcard
        if (isEmptyText(externalStoragePath)) {
            externalStoragePath = "sdcard"
        }
        // When storage is not "mounted" or the Downloads folder is null, the prefix is empty and
        // the path becomes just "/liulanqi/".
        downloadPath =
            (if ("mounted" == Environment.getExternalStorageState()) Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )?.absolutePath ?: "" else "") + "/liulanqi/"
        cachePath = activity.cacheDir.absolutePath + "/"

        tmpPath = cachePath + "tmp/"
        File(tmpPath).apply {
            if (!exists()) {
                mkdirs()
            }else if(!isDirectory){

            }
        }
        imagePath = cachePath + "image/"
        File(imagePath).apply {
            if (!exists()) {
                mkdirs()
            }else if(!isDirectory){

            }
        }

        screenWidth = ScreenUtils.getScreenWidth()
        screenHeight = ScreenUtils.getScreenHeight()
        statusBarHeight = BarUtils.getStatusBarHeight()
        screenDensity = activity.resources.displayMetrics.densityDpi
        // The system WebView's own UA, the 默认 entry of the UA list and the UA of the app's own requests.
        if (webViewCoreUa.isEmpty()) webViewCoreUa = kotlin.runCatching { WebSettings.getDefaultUserAgent(activity) }.getOrDefault("")


        // The migration runs before the engine URLs are read, and getSearchUrl(null, code)
        // supplies the fallback for each one.
        var migrate = VersionFactory()
        migrate.migrateVersion()

        val enginePrefs = PrefsStore("engee")
        AppData.setDefaultEngine(enginePrefs.getString("engdf", migrate.getSearchUrl(null, "df")))
        AppData.setSogouEngine(enginePrefs.getString("engsg", migrate.getSearchUrl(null, "sg")))
        AppData.setBaiduEngine(enginePrefs.getString("engbd", migrate.getSearchUrl(null, "bd")))
        AppData.setToutiaoEngine(enginePrefs.getString("engtt", migrate.getSearchUrl(null, "tt")))

        // The 360 engine uses the same pattern as setDefaultEngine: it writes the value to its own
        // preferences file only while engine360 is empty, then always assigns it.
        val engKey = "eng360"
        val eng360 = enginePrefs.getString(engKey, migrate.getSearchUrl(null, "360"))
        if (engine360.isEmpty()) {
            try {
                App.instance.getSharedPreferences(engKey, 0).edit {
                    putString(engKey, eng360)
                }
            } catch (e: Exception) {
                App.reportPrefError(engKey, 0, engKey)
            }
        }
        engine360 = eng360
        // Set before the background tasks below are queued, so it does not wait for them.
        activityState = 1

        // Finds the ad-block extension row by type, author and sign. isAdBlockOn records whether
        // the row exists and adBlockOn holds its enable flag (false when it is missing), before
        // the ad files are reset.
        App.runOnFixedThread {
            PluginUtils.init()
            val adBlock =
                LitePal.where("type=4 and author=? and sign=?", "admin", "ADBLOCKZZIIOOADBLOCK")
                    .findFirst(KuoZhanSql::class.java)

            AppConfigUtils.isAdBlockOn = adBlock != null
            AppConfigUtils.adBlockOn = adBlock?.enable ?: false
            AdManager.resetAdFiles()

        }

        App.runOnFixedThread {
            // "firstOpen" defaults to true, so the cleanup is skipped while the setting is unset;
            // the inner runOnFixedThread queues it as a further task.
            if (!SetupPreferences.getBoolean("firstOpen", true)) {
                App.runOnFixedThread {
                    try {
                        // Cuts filesDir at its last "/" to reach the app data folder, e.g.
                        // ".../pkg/files" becomes ".../pkg", whose shared_prefs holds the two tbs
                        // files.
                        val fileDir = File(beforeLast(activity.filesDir.path ?: "", "/") ?: "")
                        if (fileDir.isDirectory) {
                            AssetUtils.deleteFile("${fileDir.path}/shared_prefs/tbs_common_switch.xml")
                            AssetUtils
                                .deleteFile("${fileDir.path}/shared_prefs/tbs_public_settings.xml")
                        }
                        // 删除外部缓存数据
                        AssetUtils.deleteDir(
                            activity.getExternalFilesDir(
                                "VideoCache"
                            )
                        )
                        // Only direct children of the external cache whose names contain
                        // "video-cache" are removed.
                        activity.externalCacheDir?.listFiles()?.forEach {

                            if (it?.name?.contains("video-cache") == true) {
                                AssetUtils.deleteDir(it)
                            }
                        }
                        // Empties tmpPath by deleting it and creating it again; any exception in
                        // this cleanup is only printed.
                        tmpPath.run {
                            AssetUtils.deleteFile(this)
                            AssetUtils.recreateDir(this)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        }
    }

    // A file path in tmpPath for name, or a fresh one when name is null (downloads read back and deleted).
    fun getTempPath(name: String?): String = tmpPath + (name ?: "tmp_" + DimenUtils.getMd5("t" + System.nanoTime()))

    /**
     * Returns a new store for "config_extend" on each call.
     */
    fun getExtendConfig(): PrefsStore {
        return PrefsStore("config_extend")
    }


    /**
     * Builds a 12-character ID: a 6-character stored prefix, an engine letter, one 'z', then two
     * base-62 digits each for the KuoZhanSql and WebScriptSql row counts. E.g. prefix "abc123", a
     * Baidu URL, 5 extensions and 70 scripts give "abc123Bz0518".
     */
    fun generateUserId(): String {
        var uniqueId = "oooooo"
        try {
            val sp = App.instance.getSharedPreferences("config", 0)
            uniqueId = sp.getString("userunid", "oooooo") ?: ""
        } catch (e: Exception) {
            App.reportPrefError("config", 0, "userunid")
        }
        // A missing, null or wrong-length stored prefix becomes "oooooo"; a preferences failure
        // also leaves "oooooo".
        if (uniqueId.length != 6) {
            uniqueId = "oooooo"
        }
        // Stays "o" when there is no type=5 extension, its main.eon can't be read, or no rule
        // below matches.
        var c = "o"

        // Uses the type=5 extension with the lowest position and reads main.eon from its folder.
        val p = LitePal.where("type=5").order("position asc").findFirst(KuoZhanSql::class.java)
        if (p != null) {
            try {
                val main = FileIOUtils.readFile2String("${getExtendPath2(p.id)}main.eon")
                val ac = EONObject(main)
                // Only the first entry's "地址" is checked, in this order, so a Sogou URL gets "s"
                // before the "so.com" test is reached. Any exception is swallowed and leaves c as
                // it was.
                when (val arrayData = ac["搜索引擎"]) {
                    is EONArray -> {
                        if (arrayData.datas.size > 0) {
                            val ee = arrayData[0]
                            if (ee is EONObject) {
                                val u = ee.getStr("地址")
                                if (u != null) {
                                    when {
                                        u == "url:so" -> {
                                            c = "a"
                                        }
                                        u.contains("baidu") -> {
                                            c = "B"
                                        }
                                        u.contains("bing") -> {
                                            c = "b"
                                        }
                                        u.contains("sogou") -> {
                                            c = "s"
                                        }
                                        u.contains("so.com") -> {
                                            c = "S"
                                        }
                                        u.contains("google") -> {
                                            c = "g"
                                        }
                                    }
                                    joinArgs("aa", c, u)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        joinArgs("engine", c)


        uniqueId += c

        // After 6 + 1 characters, this adds exactly one 'z' to reach 8.
        uniqueId = uniqueId.padEnd(8, 'z')


        // Counts of 3844 (62 × 62) or more give three digits and are written as "ZZ"; a single
        // digit gets a leading "0".
        val extend = LitePal.count(KuoZhanSql::class.java)
        val b = toBase62(extend.toLong())
        uniqueId = when {
            b.length > 2 -> {
                uniqueId.padEnd(uniqueId.length + 2, 'Z')
            }
            b.length == 1 -> {
                "${uniqueId}0$b"
            }
            b.length == 2 -> {
                "${uniqueId}$b"
            }
            else -> {
                uniqueId.padEnd(uniqueId.length + 2, '0')
            }
        }

        val adBlock = LitePal.count(WebScriptSql::class.java)
        val c2 = toBase62(adBlock.toLong())
        uniqueId = when {
            c2.length > 2 -> {
                uniqueId.padEnd(uniqueId.length + 2, 'Z')

            }
            c2.length == 1 -> {
                "${uniqueId}0$c2"
            }
            c2.length == 2 -> {
                "${uniqueId}$c2"
            }
            else -> {
                uniqueId.padEnd(uniqueId.length + 2, '0')
            }
        }

        return uniqueId
    }

    // 将数值转为 62 进制字符串
    fun toBase62(num: Long): String {
        var n = num
        val sb = StringBuilder()
        do {
            sb.append("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"[(n % 62).toInt()])
            n /= 62
        } while (n > 0L)
        return sb.reverse().toString()
    }

    /**
     * 设置X5WebView内核
     */
    fun enableX5WebView(activity: Activity, callback: (Boolean) -> Unit) {
        Pw.execute {
            val map: HashMap<String, Any> = HashMap()
            //设置使用极速模式加载x5内核
            map["use_speedy_classloader"] = true
            QbSdk.initTbsSettings(map)

            // Both callbacks reset PageMg. If the view fails to initialise, the user is told and
            // the X5 debug page is opened after the callback has received false.
            val cb = object : QbSdk.PreInitCallback {
                override fun onViewInitFinished(w: Boolean) {
                    PageMg.reset()
                    x5Ready = w
                    callback(w)

                    if (!w) {
                        DiaUtils.showMessage("启用X5内核失败，请进入调试界面后点击《安装线上内核》完成启用。若不需要X5可在通用设置中改为默认")
                        App.runWithTheme {
                            it.openPage(WebPage.newItemX5("http://debugtbs.qq.com/"))
                        }
                    }
                }

                override fun onCoreInitFinished() {
                    PageMg.reset()
                }
            }
            QbSdk.initX5Environment(activity, cb)
        }
    }

    /**
     * The extension folder name is the MD5 of "Q" followed by the id, under extendPath, with a
     * trailing "/".
     */
    fun getExtendPath2(id: Number): String {
        return extendPath + DimenUtils.getMd5("Q$id") + "/"
    }

    /**
     * Updates memory and the "webviewUa" setting together.
     */
    fun setWebViewUa(ua:String){
        webViewUa = ua
        SetupPreferences.putString("webviewUa",ua)
    }

    /**
     * The engine URLs are empty until initWindow calls the setters; each setter treats an empty
     * field as not yet loaded.
     */
    var defaultEngine: String = ""
        private set
    var sogouEngine: String = ""
        private set
    var baiduEngine: String = ""
        private set

    /**
     * Unlike the other setters, this one writes the file on every call but assigns only the first
     * non-empty load.
     */
    fun setBaiduEngine(engine: String) {
        if (baiduEngine.isEmpty()) {
            baiduEngine = engine
        }
        val engKey = "engbd"
        try {
            App.instance.getSharedPreferences(engKey, 0).edit {
                putString(engKey, engine)
            }
        } catch (e: Exception) {
            App.reportPrefError(engKey, 0, engKey)
        }
    }

    var toutiaoEngine: String = ""
        private set
    var engine360: String = ""
        private set

    /**
     * Writes the "engdf" file only on the first load, while the field is empty, but always
     * replaces the field.
     */
    fun setDefaultEngine(engine: String) {
        if (defaultEngine.isEmpty()) {
            val engKey = "engdf"
            try {
                App.instance.getSharedPreferences(engKey, 0).edit {
                    putString(engKey, engine)
                }
            } catch (e: Exception) {
                App.reportPrefError(engKey, 0, engKey)
            }

        }
        defaultEngine = engine
    }

    /**
     * Both the file write and the assignment happen only while the field is empty, so later calls
     * change nothing.
     */
    fun setSogouEngine(url: String) {

        joinArgs("setsogou", sogouEngine.isEmpty(), url, sogouEngine)
        if (sogouEngine.isEmpty()) {
            val engKey = "engsg"
            try {
                App.instance.getSharedPreferences(engKey, 0).edit {
                    putString(engKey, url)
                }
            } catch (e: Exception) {
                App.reportPrefError(engKey, 0, engKey)
            }
        }
        if (sogouEngine.isEmpty()) {
            sogouEngine = url
        }
    }

    /**
     * Same as setDefaultEngine: it writes the "engtt" file once and always replaces the field.
     */
    fun setToutiaoEngine(engine: String) {
        if (toutiaoEngine.isEmpty()) {
            val engKey = "engtt"
            try {
                App.instance.getSharedPreferences(engKey, 0).edit {
                    putString(engKey, engine)
                }
            } catch (e: Exception) {
                App.reportPrefError(engKey, 0, engKey)
            }
        }
        toutiaoEngine = engine
    }

}
