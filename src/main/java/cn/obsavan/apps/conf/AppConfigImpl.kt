/*
 * Holds the app's user settings as one singleton over ConfigBase storage, in two styles.
 * Getter-only properties read storage on every access, while properties with initializers read
 * their key once, when the object is first used, and keep the value in memory. Setters write the
 * new value to storage. Some setters then push the change out: they rebuild the main activity's
 * Fp, re-apply day/night mode, restart plugins, reload every page, start the X5 WebView or call
 * the floating player's exit. Many setters return early when the value is unchanged, so repeated
 * assignments cause no writes and no reloads.
 */
package cn.obsavan.apps.conf

import android.os.Build

import cn.obsavan.ativitity.MainActivity
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.utils.Fun

object AppConfigImpl: ConfigBase() {
    /**
     * Getter-only properties like this one go to storage on each read, so a value stored later is
     * seen on the next read.
     */
    val isClickNullContentExitSearch: Boolean
        get() = getBoolean("clickNullContentExitSearch", true)

    val isClickRecord2Search: Boolean
        get() = getBoolean("clickRecord2Search", true)

    val downloaderType: Int
        get() = getInt("downloaderType", 0)

    /**
     * Defaults to -1 when never set. The setter stores first and then, if the activity that
     * App.runOnActivity passes is a MainActivity, calls reloadFp on it.
     */
    var theme: Int
    get() = getInt("theme", -1)
    set(value)  {
        putInt("theme", value)
        App.runOnActivity {
            if(it is MainActivity)
            {
                it.reloadFp()
            }
        }
    }

    /**
     * Defaults to an empty string, while homeSwipeDown defaults to the string M.搜索().
     */
    var homeSwipeUp: String
        get() = get("主页上滑功能", "")
        set(value) {
            putString("主页上滑功能", value)
        }

    var homeSwipeDown: String
        get() = get("主页下滑功能", "M.搜索()")
        set(value) {
            putString("主页下滑功能", value)
        }

    /**
     * Stored under yejianmoshi. This setter has no equality check, so assigning the same value
     * still calls applyDayNightMode again.
     */
    var nightMode: Int
        get() = getInt("yejianmoshi", 0)
        set(value) {
            putInt("yejianmoshi", value)
            App.runOnActivity {
                if(it is MainActivity){
                    it.applyDayNightMode()
                }
            }
        }

    @JvmField
    var searchGestureSwitch = getBoolean("同时搜索时手势切换", true)

    /**
     * These two flags are not backed by storage and start false in every new process.
     */
    @JvmField
    var pendingFlagP = false
    @JvmField
    var pendingFlagQ = false

    var disguisePackageName: String
        get() {
            // Below API 29 any stored choice is ignored and the app's real package name is
            // returned.
            if(Build.VERSION.SDK_INT < 29) {
                return App.ctx().packageName
            }

            val packName = get("伪装包名", "")
            // An empty stored value selects from the seven-name list, so the range passed to
            // Fun.随机数 is 0 to 6. The pick is made again on every read and is never stored.
            if(packName.isEmpty()) {
                val list = arrayListOf("com.UCMobile", "mark.via", "com.android.chrome", "com.mmbox.xbrowser", "com.qihoo.contents", "com.lenovo.browser", "com.uop.app")
                return list[Fun.随机数(0, list.size - 1)]
            }
            // The literal string default maps to the real package name. Any other non-empty value
            // is returned exactly as stored.
            if(packName == "default") {
                return App.ctx().packageName
            }
            return packName
        }
        set(value) {
            putString("伪装包名", value)
        }

    @JvmField
    var webTextSize = getInt("webTextSize", 100)

    var webScript = getBoolean("web_script", true)
    set(value) {
        field = value
        putBoolean("web_script", value)
        PluginUtils.restartPlugins()
    }

    @JvmField
    var isInstallWebScript = getBoolean("isInstallWebScript", true)

    @JvmField
    var hardwareAccelerated = getBoolean("enableHardwareAccelerated", false)

    @JvmField
    var videoLandscapeRecognition = getBoolean("video识别横竖屏", true)

    @JvmField
    var videoDecodeMode = getInt("视频解码方式", 0)

    @JvmField
    var videoScreenMode = getInt("视频画面", 0)

    @JvmField
    var videoPlayMode = getInt("VideoPlayMode", 0)

    @JvmField
    var videoSpeed: String = get("videoSpeed", "1.0")

    @JvmField
    var videoLongSpeed: String = get("videoLongSpeed", "3.0")

    @JvmField
    var enableThirdUrl = getBoolean("enableThirdUrl", true)

    /**
     * 桌面模式
     */
    var enablePcMode = getBoolean("enablePcMode", false)
        set(value) {
            // An unchanged value returns before the storage write, so setting the same mode twice
            // does nothing.
            if(field == value)
                return

            field = value
            putBoolean("enablePcMode", value)
        }

    /**
     * 無圖模式
     */
    var noPicMode = getBoolean("noPicMode", false)
        set(value) {
            if(field == value)
                return

            field = value
            putBoolean("noPicMode", value)
        }

    /**
     * 無記錄模式
     */
    var noRecordMode = getBoolean("noRecordMode", false)
        set(value) {
            if(field == value)
                return

            field = value
            putBoolean("noRecordMode", value)
        }

    @JvmField
    var enableJavascript = getBoolean("enableJavascript", true)

    @JvmField
    var enableThirdCookie = getBoolean("enableThirdCookie", true)

    @JvmField
    var enableSslSafeCheck = getBoolean("enableSSLSafeCheup", false)

    /**
     * This is a val read once, so it keeps its startup value for the life of the process.
     */
    @JvmField
    val fullScreenFunction = getBoolean("功能界面窗口化", false)

    @JvmField
    var enableDownRefresh = getBoolean("enableDownRefresh", false)

    @JvmField
    var enablePluginExtend = getBoolean("enable_plugin_extend", true)

    /**
     * Reads the same navbarTransparent key as the navbarTransparent field below. The two fields
     * are loaded separately and do not follow each other's assignments.
     */
    @JvmField
    var navbarTransparentFlag = getBoolean("navbarTransparent", false)

    /**
     * Shares the navbarAutoColor key with the navbarAutoColor var below. Because this one is a
     * val, it keeps its startup value.
     */
    @JvmField
    val navbarAutoColorFlag = getBoolean("navbarAutoColor", false)

    var enableFullMode = getBoolean("enableFullMode", false)
        set(value) {
            if(field == value)
                return

            field = value
            putBoolean("enableFullMode", value)
        }

    @JvmField
    val hideHomePageTag = getBoolean("hideHomePageTag", false)

    var pageAnim: Int = getInt("pageAnim", 0)
        set(value) {
            if(field == value)
                return

            field = value
            putInt("pageAnim", value)
            // Every page is reloaded so it uses the new value, and pageTouchMode does the same.
            App.appEvents.forEachPage { it.onReload() }
        }

    var pageTouchMode: Int = getInt("pageTouchMode", 0)
        set(value) {
            if(field == value)
                return

            field = value
            putInt("pageTouchMode", value)
            App.appEvents.forEachPage { it.onReload() }
        }

    @JvmField
    var cachePageSize: Int = getInt("cachePageSize", 5)

    @JvmField
    var enableInterceptTips: Boolean = getBoolean("enLanJieTiShi", true)

    @JvmField
    var enableUserAd: Boolean = getBoolean("enuserad", true)

    var webviewCore: Int = getInt("webviewCore", 0)
        set(value) {
            if(field == value)
                return
            field = value
            putInt("webviewCore", value)
            // Choosing core 1 starts X5 setup, with an empty completion callback, only when
            // AppData.x5Ready is false. Any other value is just stored.
            if(value == 1) {
                if(!AppData.x5Ready) {
                    App.runOnActivity {
                        AppData.enableX5WebView(it) {}
                    }
                }
            }
        }

    var enableVideoFloat: Boolean = getBoolean("enShipPingXuanFu", false)
        set(value) {
            if(field == value)
                return

            field = value
            putBoolean("enShipPingXuanFu", value)
            // Only switching to false has a side effect. Switching to true just stores the flag.
            if(value == false) {
                FloatPlayerUtils.exit()
            }
        }

    @JvmField
    var listPosition = getInt("msoListPosition", 0)

    @JvmField
    var openSearchTips = getBoolean("openSearchTips", true)

    var hideNavbarLandscape = getBoolean("hdyinchangdaohanglan", false)
        set(value) {
            // There is no equality guard here, and storage is written before the field. Pages
            // reload only when the flag is turned off, not when it is turned on.
            putBoolean("hdyinchangdaohanglan", value)
            field = value
            if(value == false) {
                App.appEvents.forEachPage { it.onReload() }
            }
        }

    @JvmField
    var longSearchJumpWindow = getBoolean("longSearchJumpWindow", true)

    @JvmField
    var statebarAutoColor = getBoolean("statebarAutoColor", true)

    @JvmField
    var navbarAutoColor = getBoolean("navbarAutoColor", false)

    /**
     * 多线程下载
     */
    @JvmField
    var downloadThreadSize = getInt("downloadThreadSize", 1)

    @JvmField
    var navbarTransparent = getBoolean("navbarTransparent", false)

    /**
     * The default m:home is the same URL that the reload-home-page callbacks compare against.
     */
    var homeUrl = get("homeUrl", "m:home")
        set(value) {
            if(field == value)
                return

            field = value
            putString("homeUrl", value)
        }

    @JvmField
    var searchClipTips = getBoolean("so提示搜索剪辑版内容", true)

    @JvmField
    var enableXfAd = getBoolean("enXFAD", false)

    @JvmField
    var enableLiuMangIntercept = getBoolean("enLiuMangLanJie", false)

    // Other names callers use for the settings above.
    val enableExtend get() = webScript

    val hideStateBar get() = enableFullMode
}
