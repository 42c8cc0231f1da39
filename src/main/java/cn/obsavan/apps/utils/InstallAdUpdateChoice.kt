/*
 * Re-runs the update of an existing ad rule when the user picks choice 0; other choices do
 * nothing.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql

class InstallAdUpdateChoice(
    private val old: AdSql
) : (Int) -> Unit {
    override fun invoke(choice: Int) {
        if(choice==0) AdManager.updateSql(old, InstallAdUpdateResult)
    }
}
