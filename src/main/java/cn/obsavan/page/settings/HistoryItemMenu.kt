/*
 * Builds the long-press popup for a single history row. When invoked with an ActivityContext, it
 * shows a UDialog beside the pressed row. It then sets an item click handler on the popup list's
 * adapter that matches the tapped entry's label to an action: opening the page, bookmarking,
 * adding it to the home page, copying, sharing, deleting the row or deleting all history. Display
 * data comes from item, while deletions use sql, position and eView. Every tap dismisses the
 * popup.
 */
package cn.obsavan.page.settings

import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext
import org.litepal.LitePal

class HistoryItemMenu(
    private val listView: EdListView,
    private val eView:FvHistory,
    private val view: View,
    private val item: ListItem,
    private val position: Int,
    private val sql: HistorySql
) :  (ActivityContext) -> Unit{
    override fun invoke(u: ActivityContext) {

        val xxMenu = UDialog(u)
        // The popup is 150dp wide and 360dp plus 5px tall, placed at the last touch x of the
        // history view and the pressed row's y.
        xxMenu.showAtPosition(
            listView,
            DimenUtils.dp2px(150),
            DimenUtils.dp2px(360)+5,
            eView.downX,
            ViewUtils.getY(view)
        )
        listView.nAdapter?.setOnItemClickListener { v, view, pos ->
            val lv = listView.list[pos].name
            when (lv) {
                App.getString2(R.string.后台打开) -> {
                    // The record is re-read by id, so a row deleted since the list loaded produces
                    // a message instead of a load; only type 2 records are loaded.
                    var sql1 = LitePal.find(HistorySql::class.java,item.id.toLong())
                    if(sql1 == null){
                        DiaUtils.showMessage(App.getString2(R.string.空数据))
                    } else if(sql1.type == 2){
                        Mg.load(
                            sql1.url,
                            "",
                            true,
                            true
                        )
                    }

                }


                "新标签打开" -> {
                    var sql1 = LitePal.find(HistorySql::class.java,item.id.toLong())
                    if(sql1 == null){
                        DiaUtils.showMessage(App.getString2(R.string.空数据))
                    } else if(sql1.type == 2){
                        // This branch differs from the one above only in the last argument to
                        // Mg.load.
                        Mg.load(
                            sql1.url,
                            "",
                            true,
                            false
                        )
                    }
                }
                App.getString2(R.string.添加书签) -> {
                    DataUtils.addWebBookmark(
                        lv,
                        item.name,
                        item.url,
                        {
                            // The confirmation is shown only when the callback receives a non-null
                            // result.
                            if (it != null) App.echoResId(R.string.已添加到书签)
                        }
                    )
                }
                App.getString2(R.string.添加到主页) -> {
                    // The duplicate check uses name, url and datatype; datatype is written into
                    // the SQL text, while name and url are bound.
                    val old = LitePal.where(
                        "name=? and url=? and type=${item.datatype}",
                        item.name, item.url
                    ).find(HomeItemSql::class.java)

                    // A new home item is saved only when there is no match, but the confirmation
                    // message is shown either way.
                    if (old.isEmpty()) {
                        val name = item.name
                        val url = item.url
                        val img = item.img
                        val sql = HomeItemSql(
                            name,
                            url,
                            img
                        )
                        if (name.isEmpty()) sql.name = "未命名"
                        // With no image, the icon becomes "t:" plus the first character of the
                        // name plus textIconSuffix(); for example, "News" gives "t:N…", and an
                        // empty name uses the first character of "未命名".
                        if (img.isEmpty()) sql.img = "t:${(if (name.isEmpty()) "未命名" else name).substring(0, 1)}${DimenUtils.textIconSuffix()}"
                        sql.save()
                    }
                    App.echo("已添加到主页")
                }
                App.getString2(R.string.复制链接) -> {
                    DimenUtils.copyText(
                        App.getCurrentActivity(),
                        item.url
                    )
                    App.echoResId(R.string.已复制文本)
                }

                App.getString2(R.string.分享) -> {
                    DimenUtils.share(
                        App.getCurrentActivity(),
                        null, item.url
                    )
                }

                App.getString2(R.string.删除) -> {
                    // Removes the database record first, then removes the list row at the position
                    // captured when the menu opened.
                    sql.delete()
                    eView.removeItem(position)
                }


                App.getString2(R.string.删除所有) -> {
                    DiaUtils.showConfirmDialog(App.getString2(R.string.清空数据确认)) {
                        // A result of 0 means the user confirmed, so every HistorySql record is
                        // deleted and the visible list is cleared.
                        if (it == 0) {
                            LitePal.deleteAll(HistorySql::class.java)
                            eView.clear()
                        }
                    }
                }

            }
            // Runs after every tap, whether or not the label matched an action.
            xxMenu.dismissDialog()
        }
    }
}
