/*
 * Runs on the activity once str has been fetched and continues installation through
 * ExtendUtils.installStr; the context is not used.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.ActivityContext

internal class InstallStrCompleteAction(
    private val str: String,
    private val callback: (KuoZhanSql) -> Unit
) : (ActivityContext) -> Unit {
    override fun invoke(ctx: ActivityContext) {
        ExtendUtils.installStr(str, callback)
    }
}
