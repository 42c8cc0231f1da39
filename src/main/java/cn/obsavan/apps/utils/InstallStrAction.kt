/*
 * Requests str over the network, and InstallStrNetCallback reacts to the outcome, passing the
 * installed row on to callback.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.KuoZhanSql

internal class InstallStrAction(
    private val str: String,
    private val callback: (KuoZhanSql) -> Unit
) : () -> Unit {
    override fun invoke() {
        NetUtils.request(str, InstallStrNetCallback(str, callback))
    }
}
