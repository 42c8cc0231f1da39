/*
 * Announces a finished extension install and reports success.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import com.tugoubutu.liulanqi.R

class InstallCallback(
    private val callback: ((Boolean) -> Unit)?
) : (KuoZhanSql) -> Unit {
    override fun invoke(sql: KuoZhanSql) {
        // Type 1 shows a dialog wired to StateTipsAction; other types show a plain toast.
        if(sql.type==1) App.runOnActivity(TextAlertDialog(null, App.getString2(R.string.安装成功打开提示), App.getString2(R.string.确定), App.getString2(R.string.取消), StateTipsAction(sql)))
        else App.echo("安装成功")
        // Called in both branches right away, without waiting for the dialog.
        callback?.invoke(true)
    }
}
