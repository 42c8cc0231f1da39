/*
 * Installs a local rule file's text on a worker thread. If AdManager rejects it, the record's size
 * is set to -2, the failed state, and the page reloads in either case.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql

internal class InstallFileAction(private val q: AdSql, private val code: String, private val page: AdFilterPage) : Function0<Unit> {
    override fun invoke() {
        if (!AdManager.installSql(q, code)) {
            q.size = -2
            q.save()
        }
        page.reloadRules()
    }
}
