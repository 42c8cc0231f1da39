/*
 * Menu handler for an extension's state tip; choice 0 posts a load of "qm:" followed by ql.id.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql

internal class StateTipsAction(
    private val ql: KuoZhanSql
) : Function1<Int, Unit> {
    override fun invoke(m: Int) {
        when (m) {
            0 -> Mg.postLoad("qm:${ql.id}")
        }

    }
}
