/*
 * Acts on the menu choice for one website row: 0 opens the page path "website/<item name>", and 1
 * deletes the matching WebsiteSql row and removes the list row; any other value does nothing.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.page.ivue.listview.ListView
import org.litepal.LitePal

class WebsiteItemActionListener(
    private val page: WebsiteSettingsPage,
    private val listView: ListView,
    private val position: Int
) : ((Int) -> Unit) {
    override fun invoke(which: Int) {
        when (which) {
            0 -> {
                page.openPage("website/${listView.getItemName(position)}")
            }
            1 -> {
                val item = listView.getItem(position)!!
                // The item id is the WebsiteSql id set by WebsiteListLoader, so this deletes the
                // row the list item came from.
                LitePal.delete(WebsiteSql::class.java, item.id.toLong())
                listView.removeItem(position)
            }
        }
    }
}
