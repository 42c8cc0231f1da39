package cn.obsavan.apps.sql

import org.litepal.LitePalApplication
import org.litepal.crud.LitePalSupport
import java.io.File
import java.util.UUID

/**
 * One installed web (user) script. The list fields (match, require, connect, yyapi, antifeature,
 * resource as key=value) hold one entry a line; enable is 1 or 0. The code is kept in its own file,
 * named after sign, under files/webscript/.
 */
class WebScriptSql : LitePalSupport() {
    var id = 0L
    var name = ""
    var sign = UUID.randomUUID().toString().replace("-", "")
    var author = ""
    var description = ""
    var version = ""
    var runat = ""
    var match = ""
    var require = ""
    var resource = ""
    var connect = ""
    var yyapi = ""
    var antifeature = ""
    var updataUrl = ""
    var enable = 1
    var uptime = 0L

    val filePath: String
        get() = File(LitePalApplication.getContext().filesDir, "webscript/$sign.js").absolutePath
}
