/*
 * Appends one ListItem per stored WebsiteSql row, carrying the row id and host;
 * WebsiteItemActionListener later deletes by that id. The list is neither cleared nor refreshed
 * here.
 */
package cn.obsavan.page.settings

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.page.ivue.listview.ListView
import org.litepal.LitePal

class WebsiteListLoader(private val listView: ListView) : (() -> Unit) {
    override fun invoke() {
        LitePal.findAll(WebsiteSql::class.java).forEach {
            listView.addItem(
                ListItem(
                    it.id.toInt(),
                    it.host
                )
            )
        }
    }
}
