/*
 * Compares a fetched script's version with the installed one and offers an update dialog when it
 * is newer. Equal versions after trimming, or an empty new version, do nothing.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.toolutils.toInt

class ScriptUpdateCheck(
    private val script: WebScriptSql
) :(String,WebScriptSql) -> Unit{
    override fun invoke(code: String, newql: WebScriptSql) {
        //code 新脚本内容
        //newql 新脚本sql
        var nwv = newql.version
        var odv = script.version

        if (nwv.trim() == odv.trim() || nwv.trim().isEmpty()){
            // 已经是最新的

        } else {
            var isNew = false
            val oarr = odv.split(".")
            val narr = nwv.split(".")
            // Parts are compared left to right. Old 1.2, new 1.10: 10 > 2, newer. Old 1.2, new
            // 1.2.1: old runs out at index 2, newer. Old 1.2.3, new 1.2: all shared parts equal,
            // not newer.
            for (i in narr.indices) {
                if( oarr.size <= i) {
                    isNew = true
                    break
                }
                if (toInt(narr[i]) > toInt(oarr[i])) {
                    isNew = true
                    break
                }else if (toInt(narr[i]) < toInt(oarr[i])) {
                    break
                }
            }
            if (isNew) {
                // 有新版本
                val msg = "脚本有更新 -- ${script.name} \n\n 新版 ${newql.version} \n 当前 ${script.version} \n\n 是否更新"
                App.runOnActivity(TextAlertDialog(null, msg, "更新", "取消", ScriptUpdateConfirm(newql,script,code)))
            }
        }
    }
}
