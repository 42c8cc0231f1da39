/*
 * Runs after the delete confirmation. On index 0 it removes a rule source's directory, file and
 * database row, then drops its entry from AdManager's in-memory list under the write lock, and
 * finally removes the row from the page list.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.utils.AssetUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import java.io.File
import org.litepal.LitePal

internal class ConfirmDelete(private val item: EdListItem, private val page: AdFilterPage, private val position: Int) : Function1<Int, Unit> {
    override fun invoke(which: Int) {
        if (which == 0) {
            // item.sign holds the row's database id as text, so a sign that is not a number throws
            // here.
            val sqlID = item.sign.toInt()
            val sql = LitePal.find(AdSql::class.java, sqlID.toLong())
            if (sql != null) {

                /*
                        * 删除AD目录
                        */
                val dir = File(AppData.adBlockPath + sql.sign + "/")
                AssetUtils.delete(dir)

                /*
                        * 删除文件
                        */
                val file = File(AppData.adBlockPath + sql.name)
                AssetUtils.delete(file)

                // The row is deleted only after its sign and name have been used to build the
                // paths above.
                sql.delete()

                try {
                    AdManager.writeLock.lock()
                    AdManager.adFiles.apply {
                        // Only the first entry whose id matches is removed, and the break keeps
                        // the index loop from running past the shortened list.
                        for (i in 0 until size) {
                            val m = this[i]
                            if (m.id == sqlID) {
                                removeAt(i)
                                break
                            }
                        }
                    }
                }finally {
                    AdManager.writeLock.unlock()
                }
            }

            // This runs even when no record was found, so a stale row still leaves the list.
            page.listView.removeItem(position)
        }
    }
}
