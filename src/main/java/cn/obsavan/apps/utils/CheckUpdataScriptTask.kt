/*
 * Fetches a script's update URL and passes the downloaded text to the header parser with
 * ScriptUpdateCheck.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.WebScriptSql

fun checkUpdataScriptTask(script: WebScriptSql) {
    // A null download ends the check with no message.
    val code = NetUtils.get(script.updataUrl)?:return
    ExtendUtils.parseUserScriptHeader(code,ScriptUpdateCheck(script))
}
