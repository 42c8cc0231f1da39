/*
 * Moves one extension into the group picked from a list. The chosen entry's id is written as the
 * groupId of the extension's row, and then all pages refresh.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import android.content.ContentValues
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.sql.KuoZhanSql
import org.litepal.LitePal

class MoveToGroup(val ls:ArrayList<ListItem>,
                  val item: ListItem,
                  val extend: FvExtend):(Int) -> Unit {


    override fun invoke(it: Int) {
        val id = ls.get(it).id

        val values = ContentValues()
        values.put("groupId", id.toLong())
        LitePal.update(KuoZhanSql::class.java, values, item.id.toLong())
        extend.refreshAllPages()
    }

}
