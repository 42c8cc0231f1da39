/*
 * Records a chosen option on a list row, with the name in value and the index in value2, then
 * redraws only the row at position.
 */
package cn.obsavan.page.fv

import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

internal class SelectionCallback(private val item: EdListItem, private val listView: EdListView, private val position: Int) : (Int, String) -> Unit {
    override fun invoke(index: Int, selName: String) {
        item.value = selName
        item.value2 = index
        listView.refreshItem(position)

    }
}
