/*
 * Builds the rows of the filter page: one built-in row for custom marked rules, then one row for
 * each AdSql record, with a title and a note. Counts come from AdManager's loaded files when there
 * are any. Rows are collected first and then added to page.listView in one batch on the UI thread.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

internal class InitRulesAction(private val page: AdFilterPage) : () -> Unit {
    override fun invoke() {
        val app = App

        val name = app.getString2(R.string.自定义标记规则)
        val file = AdManager.findFile(0)
        // A missing file counts as 0. A size of -2 shows the load-failed note, and any other value
        // that is not positive shows the no-records note.
        val rc = if (file != null)
            file.size()
        else
            0

        var note = if (rc > 0)
            app.getString2(R.string.已标记规则) + " " + rc
        else if (rc == -2)
            app.getString2(R.string.加载失败)
        else
            app.getString2(R.string.无记录)

        val listView = page.listView

        // The built-in row always comes first, with id 0. Rows are added on the UI thread, where the
        // list lays out.
        val rows = arrayListOf(page.createItem(0, name, note, AppConfigUtils.userAdEnabled))


        val adSql = LitePal.findAll(AdSql::class.java)
        for (sql in adSql) {

            var title = sql.name

            note = "${app.getString2(R.string.上次更新)}："
            val updateTime = sql.uptime
            // This is whole seconds since the last update; for example, an uptime 7,200,000 ms ago
            // gives 7200, which falls in the hour branch and shows as 2.
            val time = System.currentTimeMillis() / 1000 - updateTime / 1000

            // A month is counted as 30 days and a year as 360 days, so 400 days gives 400/30 = 13,
            // then 13/12 = 1 in the year branch.
            note += when {
                time < 60 -> {
                    "刚刚"
                }
                time >= 60 && time < 3600 -> {
                    "${time / 60}分钟前"
                }
                time >= 3600 && time < 3600 * 24 -> {
                    "${time / 3600}小时前"
                }
                time >= 3600 * 24 && time < 3600 * 24 * 30 -> {
                    "${time / 3600 / 24}天前"
                }
                time >= 3600 * 24 * 30 && time < 3600 * 24 * 30 * 12 -> {
                    "${time / 3600 / 24 / 30}个月前"
                }
                else -> {
                    "${time / 3600 / 24 / 30 / 12}年前"
                }
            }

            when {
                // Sizes -1 and -2 mark the updating and failed states, and they replace the time
                // note entirely.
                sql.size == -1 -> {
                    note = app.getString2(R.string.更新中2)
                }
                sql.size == -2 -> {
                    note = app.getString2(R.string.加载失败)
                }
                else -> {
                    System.currentTimeMillis()
                    val file1 = AdManager.findFile(sql.id.toInt())
                    // The title shows the loaded file's count, or the stored size when AdManager
                    // has no file for this id.
                    title = "$title (${file1?.size() ?: sql.size})"
                }
            }

            // The switch is shown on unless the record is stopped.
            rows.add(page.createItem(sql.id, title, note, !sql.stop))

        }
        App.runOnUiThread { rows.forEach { listView.addItem(it) } }
    }
}
