/*
 * Runs after the delete confirm dialog. Only choice 0 deletes: a selected row first passes its
 * selection to row 0, then the row leaves the list and its UaSql record, if found, is deleted.
 */
package cn.obsavan.apps.utils

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.page.ivue.listview.ListView
import org.litepal.LitePal

class UaDeleteCallback(
    private val item: ListItem,
    private val lv: ListView,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        if(id != 0) return
        if(item.isSelected) {
            lv.getItem(0)!!.apply {
                isSelected = true
                lv.re(0)
            }
        }
        lv.removeItem(position)
        val sql = LitePal.find(UaSql::class.java, item.id.toLong())
        sql?.delete()
    }
}
