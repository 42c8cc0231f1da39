/*
 * Handles the action menu for a rule row, given the row's AdSql record (null for the built-in
 * row), its list item, the shown labels and the position. Index 0 toggles the row. Any other index
 * is matched by label text against resource strings to edit, update, change the update address or
 * delete.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.UrlUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

internal class ItemActionMenu(private val sql: AdSql?, private val item: EdListItem, private val page: AdFilterPage, private val ls: List<String>, private val position: Int) : Function1<Int, Unit> {

    override fun invoke(which: Int) {
        if(which == 0) {
            // For a stored source, the stop flag flips and is saved. For the built-in row, whose
            // id is 0, the user-rule flag flips and is written to the enuserad preference.
            if (sql != null) {
                sql.stop = !sql.stop
                sql.save()
            } else {
                val sqlID = item.sign.toInt()
                // A null record with any other sign changes nothing, but the page still reloads.
                if (sqlID == 0) {
                    AppConfigUtils.userAdEnabled = !AppConfigUtils.userAdEnabled
                    SetupPreferences.putBoolean("enuserad", AppConfigUtils.userAdEnabled)
                }
            }
            page.reloadRules()
        }else{
            // Labels are matched by text, not by index, so the order after index 0 can change, but
            // index 0 must stay the toggle entry.
            val text = ls[which]
            val app = App
            when (text) {
                app.getString2(R.string.编辑) -> {
                    // The route is built from the row's sign, so editing also works for the
                    // built-in row.
                    page.openUrl(":set-ad-file/" + item.sign)
                }
                app.getString2(R.string.更新) -> {
                    if (sql != null) {
                        item.name = sql.name
                        // The row shows the updating note at once, and ToggleRefresh reloads the
                        // list when AdManager reports back.
                        item.value = app.getString2(R.string.更新中2)
                        page.listView.refreshItem(position)
                        AdManager.updateSql(sql, ToggleRefresh(page))
                    } else
                        app.echoResId(R.string.默认项目不可编辑)
                }
                app.getString2(R.string.更新地址) -> {
                    // Refused as RuleUrlInput refuses it; 更新 then fetches from the saved address.
                    if (sql != null) DiaUtils.showInputWithText(app.getString2(R.string.更新地址), app.getString2(R.string.地址), sql.upurl) {
                        val url = UrlUtils.resolveUrl(it, null)
                        if (it.isEmpty()) app.echo(app.getString2(R.string.值不可为空))
                        else if (!UrlUtils.isValidUrl(url)) app.echo(app.getString2(R.string.地址无效))
                        else {
                            sql.upurl = url.trim()
                            sql.save()
                            page.reloadRules()
                        }
                    }
                }
                app.getString2(R.string.删除) -> {
                    if (sql != null) {
                        // Nothing is removed until the user confirms; ConfirmDelete then also
                        // removes the row at this position.
                        DiaUtils.showConfirmDialog(app.getString2(R.string.删除确认), ConfirmDelete(item, page, position))
                    } else
                        app.echoResId(R.string.该项目不可删除)
                }
            }
        }
    }
}
