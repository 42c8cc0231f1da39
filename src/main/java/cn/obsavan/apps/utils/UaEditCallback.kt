/*
 * Saves an edited UA name and value. Empty input only shows a message. Otherwise it updates the
 * UaSql record with the row's id, or creates one if none is found, then updates the row text and
 * redraws.
 */
package cn.obsavan.apps.utils

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

class UaEditCallback(private val item: ListItem, private val lv: ListView) : (String, String) -> Unit {
    override fun invoke(tdName: String, tdValue: String) {
        if(tdName.isEmpty() || tdValue.isEmpty()) {
            App.echoResId(R.string.值不可为空)
            return
        }
        (LitePal.find(UaSql::class.java, item.id.toLong()) ?: UaSql(tdName, tdValue)).let {
            it.name = tdName
            it.value = tdValue
            it.save()
        }
        item.name = tdName
        item.msg = tdValue
        lv.re()
    }
}
