/*
 * Adds a list item for a page click event to root: index 0 sets only url, index 1 also sets info,
 * and any other index adds an empty item.
 */
package cn.obsavan.apps.extend.mk.data.HuanDeng

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.extend.mk.QrCardEvent

class EventAddItem(private val root: QrCardEvent) : (Int) -> Unit {
    override fun invoke(index: Int) {
        val item = ListItem()
        when (index) {
            0 -> {
                item.url = "点击表项"
            }
            1 -> {
                item.url = "点击表项"
                item.info = "索引,表项数据"
            }
        }
        root.addItem(item)
    }
}
