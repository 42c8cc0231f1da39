/*
 * Applies a confirmed script update on choice 0. Other choices do nothing.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import com.blankj.utilcode.util.FileIOUtils

class ScriptUpdateConfirm(
    private val newql: WebScriptSql,
    private val script: WebScriptSql,
    private val code: String) : (Int) -> Unit {
    override fun invoke(which: Int) {
        if(which == 0){
            // The new record takes both ids of the old one, so save() writes to the existing row
            // instead of adding a second script.
            newql.id   = script.id
            newql.assignBaseObjId(script.id.toInt())
            // The old name is kept when the fetched header gave none.
            if(newql.name.isEmpty()) newql.name = script.name
            newql.sign = script.sign
            newql.updataUrl = script.updataUrl
            newql.uptime = System.currentTimeMillis()
            newql.save()
            App.echo("已更新 - ${newql.name}")
            // The script body is written to disk only after the record is saved.
            FileIOUtils.writeFileFromString(newql.filePath,code)
        }
    }
}
