/*
 * Takes a rule name and URL from user input and starts installing the rule.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql
import com.tugoubutu.liulanqi.R

object InstallAdSubmit : (String, String) -> Unit {
    override fun invoke(name: String, url: String) {
        // Both values are checked after trimming, so input of only spaces is rejected and gets the
        // failure alert instead.
        if(name.trim().isEmpty() || url.trim().isEmpty()) App.runOnActivity(
            TextAlertDialog(
                App.getString2(R.string.安装失败),
                App.getString2(R.string.名称及地址不可空),
                App.getString2(R.string.确定),
                null,
                InstallAdIgnore
            )
        )
        else{
            // The same AdSql object goes to the updater and to InstallAdResult, which may delete
            // it if the install fails.
            val sql = AdSql()
            sql.upurl = url.trim()
            sql.name = name.trim()
            AdManager.updateSql(sql, InstallAdResult(sql))
        }
    }
}
