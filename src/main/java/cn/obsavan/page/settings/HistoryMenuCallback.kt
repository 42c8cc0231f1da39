/*
 * Handles a choice from a history entry's menu, where which picks the action: open, delete one,
 * delete all, copy the address or add it to the home page. Any other value does nothing. Each
 * database change is mirrored on the owning HistoryListView so the shown list matches the table.
 */
package cn.obsavan.page.settings

import android.content.Context
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

class HistoryMenuCallback(
    private val owner: HistoryListView,
    private val item: ListItem,
    private val position: Int,
    private val context: Context
) : (Int) -> Unit {

    override fun invoke(which: Int) {
        when (which) {
            0 -> {
                val openBlank = HistoryListView.DEFAULT_TYPE
                val data = LitePal.find(HistorySql::class.java, item.id.toLong())
                // A missing row only shows a message, and only rows of type 2 are loaded;
                // openNewPageListener runs in every case.
                if (data == null) {
                    DiaUtils.showMessage(App.getString2(R.string.空数据))
                } else {
                    if (data.type == 2) {
                        Mg.load(data.url, "", false, false)
                    }
                }
                owner.openNewPageListener?.invoke()
            }

            1 -> {
                LitePal.delete(HistorySql::class.java, item.id.toLong())
                owner.removeItem(position)
            }

            2 -> {
                LitePal.deleteAll(HistorySql::class.java)
                owner.clear()
            }


            3 -> {
                DimenUtils.copyText(context, item.url)
            }

            4 -> {
                val sql = HomeItemSql().add()
                // Null fields become empty strings before the item goes to the home-page editor.
                sql.name = item.name ?: ""
                sql.url = item.url ?: ""
                sql.img = item.img ?: ""
                Widget.editHomeItem(
                    App.getString2(R.string.添加到主页),
                    sql,
                    HomeAddedCallback
                )
            }
        }
    }
}
