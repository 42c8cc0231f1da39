/*
 * Reads up to 500 history rows, newest first, filtered by the owner's contentType and a search
 * key. Each row becomes a list entry with an icon chosen by its type, and a date header is
 * inserted whenever the day changes. It then asks the owner to redraw through
 * HistoryReloadCallback. The owner's title field carries the last header from row to row, which
 * works because the rows arrive sorted by time.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

class HistoryQueryTask(
    private val owner: HistoryListView,
    private val key: String
) : () -> Unit {

    override fun invoke() {
        val list = LitePal.select("id", "url", "type", "time", "name")
            .order("time desc")
            .limit(500).run {
                var sql = ""
                if (owner.contentType != 0) {
                    sql = "type=" + owner.contentType
                }
                val key = "%" + key + "%"
                when {
                    this@HistoryQueryTask.key.isNotEmpty() -> {
                        var sql1 = "name like ? or url like ?"
                        if (sql.isNotEmpty()) sql1 = "($sql1) AND $sql"
                        where(sql1, key, key)
                    }

                    sql.isNotEmpty() -> {
                        where(sql)
                    }

                }
                find(HistorySql::class.java)
            }
        for (a in list) {
            val item = FListItem(a.name)
            item.msg = a.url
            item.id = a.id
            item.url = a.url
            item.t2 = a.type
            item.styleType = 0
            item.imgId = when (item.t2) {
                5 -> R.mipmap.qm
                15 -> R.mipmap.wenjianjia
                8 -> R.mipmap.shiping
                9 -> R.mipmap.yueduqi
                else -> R.mipmap.browser
            }

            //按时间分割
            val time = DimenUtils.时间戳到文本(a.time, "MM月dd日", false)
            if (time != owner.title && time != null) {
                owner.title = time
                val item1 = FListItem()
                item1.styleType = 1
                item1.name = time
                owner.addItem(item1)
            }


            if (item.name != null) {
                // Names over 50 characters keep the first 50 plus an ellipsis.
                if (item.name!!.length > 50) {
                    item.name = "${item.name!!.substring(0, 50)}..."
                }
            }

            owner.addItem(item)
        }
        App.runOnActivity(HistoryReloadCallback(owner))

    }

}
