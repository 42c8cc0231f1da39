package cn.wellalix.page.web.c

import cn.obsavan.apps.conf.AppConfigImpl
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.utils.UrlUtils
import org.litepal.LitePal

/**
 * How a web engine loads a page. reloadConfig(url) takes the app's settings and then the site's own
 * (WebsiteSql, by host), which can force PC mode, no-image or private mode, or switch JavaScript,
 * ad blocking, web scripts, opening apps and swipe-back off.
 */
class WebConfigItem {
    var userAgent: String? = null
    var enableJavascript = true
    var enablePcMode = false
    var enableNoPic = false
    var invisible = false
    var enableAdblock = false
    var enableXF = false
    var enableLM = false
    var enableScript = true
    var enableThirdAppOpen = true
    var enableThirdCookie = true
    var enableTouchBack = true
    var enableLoadCache = false
    var enableSaveFormData = false
    var enableFanyi = false
    var enableAutoFanyi = false
    /** false keeps links in the same view instead of opening new pages (the element tools' pages). */
    var canJumpNewPage = true
    /** 1: resources are loaded as they come, with no ad rules (the element tools' pages). */
    var loadMode = 0

    fun reloadConfig(url: String): WebConfigItem {
        enableJavascript = AppConfigImpl.enableJavascript
        enablePcMode = AppConfigImpl.enablePcMode
        enableNoPic = AppConfigImpl.noPicMode
        invisible = AppConfigImpl.noRecordMode
        enableThirdCookie = AppConfigImpl.enableThirdCookie
        enableThirdAppOpen = AppConfigImpl.enableThirdUrl
        enableScript = AppConfigImpl.webScript
        enableAdblock = AppConfigUtils.adblockEnabled
        enableXF = AppConfigImpl.enableXfAd
        enableLM = AppConfigImpl.enableLiuMangIntercept
        userAgent = AppData.webViewUa
        enableTouchBack = true
        val host = UrlUtils.getHost(url) ?: return this
        val site = LitePal.where("host = ?", host).findFirst(WebsiteSql::class.java) ?: return this
        if (site.ua.isNotEmpty()) userAgent = site.ua
        if (site.pcMode) enablePcMode = true
        if (site.noPic) enableNoPic = true
        if (site.invisible) invisible = true
        if (site.disableJavascript) enableJavascript = false
        if (site.disableAdblock) enableAdblock = false
        if (site.disableScriptExtend) enableScript = false
        if (site.disableOpenThirdApp) enableThirdAppOpen = false
        if (site.disAppTouch) enableTouchBack = false
        return this
    }
}
