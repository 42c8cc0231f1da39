/*
 * Gives each setting several names. A property declared by ::field or by AppConfigImpl::field
 * forwards both get and set to that one target, and the getters and small functions read or write
 * it directly, so a write through any alias is seen through all the others. The two ad-block flags
 * start false, and every other name here goes through AppConfigImpl.
 */
package cn.obsavan.apps.conf

import cn.obsavan.apps.data.AppData

/**
 * The settings under the names most callers use. Each setting lives in AppConfigImpl (backed by
 * the "setup" preferences that the settings pages write); the names here read and write it there.
 * Only the ad-block state is held here: AppData.init copies it from the ad-block extension's row,
 * and the pages that install, enable or delete that extension keep it in step.
 */
object AppConfigUtils : ConfigBase() {

    // 广告过滤插件：已安装 / 已启用
    var adblockInstalled = false
    /**
     * The setter is renamed for the JVM because isAdBlockOn and adBlockOn would both compile to
     * setAdBlockOn(Boolean); their getters, isAdBlockOn() and getAdBlockOn(), already differ.
     */
    @set:JvmName("isAdBlockOnSet")
    var isAdBlockOn by ::adblockInstalled
    /**
     * This alias reads and writes adblockInstalled, not adblockEnabled, as do setAdblock and
     * saveAdblockState.
     */
    var adblockPluginEnabled by ::adblockInstalled
    fun setAdblock(installed: Boolean) { adblockInstalled = installed }
    fun saveAdblockState(installed: Boolean) { adblockInstalled = installed }

    /**
     * The setter is renamed because the default setAdblockEnabled(Boolean) would clash with the
     * function of that name declared below.
     */
    @set:JvmName("adblockEnabledSet")
    var adblockEnabled = false
    /**
     * adBlockOn is the enabled flag, while isAdBlockOn above is the installed flag.
     */
    var adBlockOn by ::adblockEnabled
    /**
     * The setter is renamed for the same reason, since setAdFilterEnabled is also declared as a
     * function.
     */
    @set:JvmName("adFilterEnabledSet")
    var adFilterEnabled by ::adblockEnabled
    val adblockState get() = adblockEnabled
    val adEnabled get() = adblockEnabled
    val adBlock get() = adblockEnabled
    /**
     * The property adBlock compiles to getAdBlock(), so a function named adBlock() can sit beside
     * it; both return adblockEnabled.
     */
    fun adBlock() = adblockEnabled
    fun adBlock(enable: Boolean) { adblockEnabled = enable }
    fun setAdblockEnabled(enable: Boolean) { adblockEnabled = enable }
    fun setAdBlockEnabled(enable: Boolean) { adblockEnabled = enable }
    fun setAdFilterEnabled(enable: Boolean) { adblockEnabled = enable }

    // 拦截提示、自定义规则
    var tipEnabled by AppConfigImpl::enableInterceptTips
    val adFilterTip get() = AppConfigImpl.enableInterceptTips
    val showInterceptToast get() = AppConfigImpl.enableInterceptTips
    var userAdEnabled by AppConfigImpl::enableUserAd
    /**
     * Reads the same enableUserAd flag that userAdEnabled writes.
     */
    val defaultAdRuleEnabled get() = AppConfigImpl.enableUserAd

    // 夜间模式：0 跟随系统，1 夜间，2 日间
    @get:JvmName("nightModeValue") @set:JvmName("nightModeSet")
    var nightMode by AppConfigImpl::nightMode
    fun nightMode() = AppConfigImpl.nightMode
    /**
     * These two functions are why the nightMode property's accessors carry the JVM names
     * nightModeValue and nightModeSet.
     */
    fun getNightMode() = AppConfigImpl.nightMode
    fun setNightMode(mode: Int) { AppConfigImpl.nightMode = mode }
    /**
     * Follows AppData.isNight rather than the stored nightMode value, so with mode 0 it reflects
     * AppData.isNight alone.
     */
    val dayMode get() = !AppData.isNight

    // 主题（界面扩展的 id，-1 为内置主题）
    var theme by AppConfigImpl::theme
    fun getThemeId() = AppConfigImpl.theme
    fun setThemeId(id: Int) { AppConfigImpl.theme = id }
    fun setLayoutExtendId(id: Int) { AppConfigImpl.theme = id }
    /**
     * setThemeId, setLayoutExtendId and setDefaultExtendId all write the same theme id.
     */
    fun setDefaultExtendId(id: Int) { AppConfigImpl.theme = id }

    // 主页
    var homeUrl by AppConfigImpl::homeUrl
    val pageHome get() = AppConfigImpl.homeUrl
    fun setHomePage(url: String) { AppConfigImpl.homeUrl = url }
    fun getSwipeUp() = AppConfigImpl.homeSwipeUp
    /**
     * Returns the same homeSwipeUp value as getSwipeUp; the swipe-down pair below works the same
     * way.
     */
    fun getSwipeUpScript() = AppConfigImpl.homeSwipeUp
    fun setSwipeUp(script: String) { AppConfigImpl.homeSwipeUp = script }
    fun getSwipeDown() = AppConfigImpl.homeSwipeDown
    fun getSwipeDownScript() = AppConfigImpl.homeSwipeDown
    fun setSwipeDown(script: String) { AppConfigImpl.homeSwipeDown = script }

    // 全屏模式
    @set:JvmName("fullScreenSet")
    var fullScreen by AppConfigImpl::enableFullMode
    /**
     * Only the capital S differs from fullScreen, so the JVM accessors are distinct; fullScreen's
     * setter is renamed because of setFullScreen below.
     */
    var fullscreen by AppConfigImpl::enableFullMode
    val screenFull get() = AppConfigImpl.enableFullMode
    /**
     * Reads the full-mode flag itself; there is no separate status-bar setting here.
     */
    val hideStatusBar get() = AppConfigImpl.enableFullMode
    fun setFullScreen(enable: Boolean) { AppConfigImpl.enableFullMode = enable }
    fun setFullScreenEnabled(enable: Boolean) { AppConfigImpl.enableFullMode = enable }

    // 电脑模式、无图模式、无痕模式
    @set:JvmName("pcModeSet")
    var pcMode by AppConfigImpl::enablePcMode
    /**
     * pcMode's setter carries its own JVM name so it does not collide with setPcMode.
     */
    var desktopMode by AppConfigImpl::enablePcMode
    // WebKt.putScript's lone "}" script: no page or setting of the app turns it on (it is not PC mode).
    val injectBraceScript = false
    fun setPcMode(enable: Boolean) { AppConfigImpl.enablePcMode = enable }
    fun setDesktopModeEnabled(enable: Boolean) { AppConfigImpl.enablePcMode = enable }

    var noImage by AppConfigImpl::noPicMode
    /**
     * noImage and noPicMode are two writable names for one flag.
     */
    var noPicMode by AppConfigImpl::noPicMode
    val noImageMode get() = AppConfigImpl.noPicMode
    fun setNoImageEnabled(enable: Boolean) { AppConfigImpl.noPicMode = enable }
    fun updateNoImageMode(enable: Boolean) { AppConfigImpl.noPicMode = enable }

    var incognito by AppConfigImpl::noRecordMode
    /**
     * incognito and privateMode both write noRecordMode.
     */
    var privateMode by AppConfigImpl::noRecordMode
    val incognitoMode get() = AppConfigImpl.noRecordMode
    fun setIncognitoEnabled(enable: Boolean) { AppConfigImpl.noRecordMode = enable }
    fun updateIncognitoMode(enable: Boolean) { AppConfigImpl.noRecordMode = enable }

    // 悬浮视频、播放器
    var floatVideo by AppConfigImpl::enableVideoFloat
    val floatPlayVideo get() = AppConfigImpl.enableVideoFloat
    fun setFloatVideoEnabled(enable: Boolean) { AppConfigImpl.enableVideoFloat = enable }
    fun updateFloatPlayVideo(enable: Boolean) { AppConfigImpl.enableVideoFloat = enable }
    /**
     * Unlike the other setters here, this one also writes the value through ConfigBase.putInt
     * under the key VideoPlayMode.
     */
    fun setPlayerMode(mode: Int) {
        AppConfigImpl.videoPlayMode = mode
        putInt("VideoPlayMode", mode)
    }

    // 网页
    var enableJavascript by AppConfigImpl::enableJavascript
    var enableThirdCookie by AppConfigImpl::enableThirdCookie
    var enableThirdUrl by AppConfigImpl::enableThirdUrl
    var enableSslSafeCheck by AppConfigImpl::enableSslSafeCheck
    var webTextSize by AppConfigImpl::webTextSize
    val textZoom get() = AppConfigImpl.webTextSize
    /**
     * Read-only here; no name in this object writes hardwareAccelerated.
     */
    val hardwareLayer get() = AppConfigImpl.hardwareAccelerated
    var enableDownRefresh by AppConfigImpl::enableDownRefresh
    val enableSwipeRefresh get() = AppConfigImpl.enableDownRefresh
    val swipeRefresh get() = AppConfigImpl.enableDownRefresh
    var webCore by AppConfigImpl::webviewCore
    val webKernel get() = AppConfigImpl.webviewCore
    fun updateWebCore(core: Int) { AppConfigImpl.webviewCore = core }
    fun getFakePackageName() = AppConfigImpl.disguisePackageName
    fun updateFakePackageName(name: String) { AppConfigImpl.disguisePackageName = name }

    // 扩展
    var enablePluginExtend by AppConfigImpl::enablePluginExtend
    var pluginExtendEnabled by AppConfigImpl::enablePluginExtend
    val pluginEnable get() = AppConfigImpl.enablePluginExtend
    val extendEnableState get() = AppConfigImpl.enablePluginExtend

    // 状态栏、导航栏
    var statebarAutoColor by AppConfigImpl::statebarAutoColor
    val headerFollowPageColor get() = AppConfigImpl.statebarAutoColor
    val sampleHeadColor get() = AppConfigImpl.statebarAutoColor
    var navbarAutoColor by AppConfigImpl::navbarAutoColor
    val bottomFollowPageColor get() = AppConfigImpl.navbarAutoColor
    val sampleBottomColor get() = AppConfigImpl.navbarAutoColor
    val navTransparent get() = AppConfigImpl.navbarTransparent
    val transparentMode get() = AppConfigImpl.navbarTransparent
    /**
     * Backed by hideNavbarLandscape, which flingToggleBar also reads. The setter is renamed
     * because setHideNavOnSwipe exists.
     */
    @set:JvmName("hideNavOnSwipeSet")
    var hideNavOnSwipe by AppConfigImpl::hideNavbarLandscape
    val flingToggleBar get() = AppConfigImpl.hideNavbarLandscape
    fun setHideNavOnSwipe(enable: Boolean) { AppConfigImpl.hideNavbarLandscape = enable }

    // 翻页
    @set:JvmName("pageAnimSet")
    var pageAnim by AppConfigImpl::pageAnim
    /**
     * pageAnim's setter is renamed for the same reason, since setPageAnim is declared just below.
     */
    val pageAnimIndex get() = AppConfigImpl.pageAnim
    fun setPageAnim(anim: Int) { AppConfigImpl.pageAnim = anim }
    val touchEnableModeIndex get() = AppConfigImpl.pageTouchMode
    val gestureMode get() = AppConfigImpl.pageTouchMode
    fun setTouchEnableMode(mode: Int) { AppConfigImpl.pageTouchMode = mode }
    /**
     * Reads cachePageSize; nothing here writes it.
     */
    val offscreenPageLimit get() = AppConfigImpl.cachePageSize

    // 搜索
    var gestureSwitch by AppConfigImpl::searchGestureSwitch
    var clipboardTips by AppConfigImpl::searchClipTips
    var openSearchTips by AppConfigImpl::openSearchTips
    var listPosition by AppConfigImpl::listPosition
    fun isClickNullContentExitSearch() = AppConfigImpl.isClickNullContentExitSearch
    fun isClickRecord2Search() = AppConfigImpl.isClickRecord2Search

    // 下载
    fun getDownloader() = AppConfigImpl.downloaderType
    fun downloadMode() = AppConfigImpl.downloaderType
    fun getDownloadMode() = AppConfigImpl.downloaderType
    fun downloadManagerType() = AppConfigImpl.downloaderType
    val downloadThreadCount get() = AppConfigImpl.downloadThreadSize
    var videoSpeed by AppConfigImpl::videoSpeed
}
