package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/** Settings for one site (host): its own UA ("" follows the app) and forced modes. */
class WebsiteSql : LitePalSupport() {
    var id = 0L
    var host = ""
    var ua = ""
    var pcMode = false
    var invisible = false
    var noPic = false
    var disableJavascript = false
    var disableAdblock = false
    var disableScriptExtend = false
    var disableOpenThirdApp = false
    var disAppTouch = false
}
