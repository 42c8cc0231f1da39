/*
 * Accepts a KuoZhanSql and does nothing; invoke has an empty body.
 */
package cn.obsavan.apps.data

import cn.obsavan.apps.sql.KuoZhanSql

private object VersionUtilsSearchEngine1 : (KuoZhanSql) -> Unit {
    override fun invoke(it: KuoZhanSql) { }
}
