/*
 * Takes an address typed for a new rule source and refuses empty text or an address that fails
 * validation. A valid address becomes an AdSql record in the updating state (size -1), named after
 * the last path segment, and is handed to AdManager.updateSql, whose callback reloads the page.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.utils.UrlUtils
import com.tugoubutu.liulanqi.R

internal class RuleUrlInput(private val page: AdFilterPage) : Function1<String, Unit> {

    override fun invoke(string: String) {
        if (string.isEmpty()) {
            App.echo(App.getString2(R.string.值不可为空))
        } else {
            val url = UrlUtils.resolveUrl(string, null)
            if (!UrlUtils.isValidUrl(url)) {
                App.echo(App.getString2(R.string.地址无效))
            } else {
                val sql = AdSql()
                sql.upurl = url.trim()
                sql.name = UrlUtils.getLastPathSegment(url) ?: "未命名"
                sql.size = -1
                sql.save()
                // The page reloads before the update starts, so the new row is visible while it
                // runs.
                page.reloadRules()
                AdManager.updateSql(sql, InstallRuleCallback(page))
            }
        }
    }
}
