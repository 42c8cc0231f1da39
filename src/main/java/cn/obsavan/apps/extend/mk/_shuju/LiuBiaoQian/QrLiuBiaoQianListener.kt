/*
 * Turns a list event code into a card entry. Codes 0 and 2 add a click or long-press label alone,
 * codes 1 and 3 add the same label with index and item-data info, and any other code adds a blank
 * entry.
 */
package cn.obsavan.apps.extend.mk._shuju.LiuBiaoQian

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.extend.kr.mk_card.KrCardEvent

/*流表对象监听
* 0点击
* 1表项
* 2长按
* 3表项*/
internal class QrLiuBiaoQianListener(private val root:KrCardEvent) : (Int)->Unit{
    override fun invoke(tp: Int) {
        val item = ListItem()
        when(tp){
            0-> item.url = "点击表项"
            1-> {
                item.url = "点击表项"
                item.info = "索引,表项数据"
            }
            2-> item.url = "长按表项"
            3-> {
                item.url = "长按表项"
                item.info = "索引,表项数据"
            }
        }
        root.addItem(item)
    }
}
