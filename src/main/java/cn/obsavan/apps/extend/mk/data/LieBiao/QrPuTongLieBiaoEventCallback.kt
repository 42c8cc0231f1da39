/*
 * Turns an event index into a ListItem and adds it to root. Indices 0 and 1 share one url text,
 * and 2 and 3 share another. Odd indices also set info.
 */
package cn.obsavan.apps.extend.mk.data.LieBiao

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.extend.mk.QrCardEvent

class QrPuTongLieBiaoEventCallback(private val root: QrCardEvent)
    : (Int) -> Unit {

    override fun invoke(p1: Int) {
        val ib = ListItem()
        when(p1){
            0 -> {
                ib.url = "点击表项"
            }
            1 -> {
                ib.url = "点击表项"
                ib.info = "索引,表项数据"
            }
            2 -> {
                ib.url = "长按表项"
            }
            3 -> {
                ib.url = "长按表项"
                ib.info = "索引,表项数据"
            }
        }
        // Any other index still reaches here and adds an item with no fields set.
        root.addItem(ib)
    }

}
