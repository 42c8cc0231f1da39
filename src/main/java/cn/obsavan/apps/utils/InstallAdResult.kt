/*
 * Reports the outcome of installing an ad rule, naming the rule on a second line.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.AdSql
import com.tugoubutu.liulanqi.R

class InstallAdResult(
    private val sql: AdSql
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if(success)
            DiaUtils.showMessage( App.getString2(R.string.安装规则成功) + "\n" + sql.name)
        else{
            DiaUtils.showMessage(App.getString2(R.string.安装规则失败) + "\n" + sql.name)
            // On failure the rule record is deleted so it does not stay behind.
            sql.delete()
        }
    }
}
