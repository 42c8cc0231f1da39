/*
 * Callback for a dialog choice: on choice 0 it deletes each given item's KuoZhanSql row, removes
 * the matching entry from the owner's list, then redraws and recounts once.
 */
package cn.obsavan.page.settings

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.sql.KuoZhanSql
import org.litepal.LitePal

class BatchDeleteCallback(
    val ls: List<ListItem>,
    private val owner: FvExtendBatchManager
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        if (i == 0) {
            ls.forEach {
                LitePal.delete(KuoZhanSql::class.java, it.id.toLong())
                for (item in owner.listView.list) {
                    if (item.id == it.id) {
                        owner.listView.list.remove(item)
                        break
                    }
                }
            }
            owner.listView.re()
            owner.updateSelection()
        }
    }
}
