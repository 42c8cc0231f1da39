/*
 * Writes the list's current order back to the group table. Each item's index becomes its row's
 * position, its name is stored as well, and the row is found by the item id widened to Long.
 */
package cn.obsavan.page.fv

import android.content.ContentValues
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.page.ivue.listview.ListView
import org.litepal.LitePal

class SaveGroupOrderAction(private val listView: ListView) : () -> Unit {
    override fun invoke() {
        saveGroupPositions()
    }

    fun saveGroupPositions() {
        listView.list.forEachIndexed { index, item ->
            val updatedSql = ContentValues().apply {
                put("position", index)
                put("name", item.name)
            }
            LitePal.update(ExtendGroupSql::class.java, updatedSql, item.id.toLong())
        }
    }
}
