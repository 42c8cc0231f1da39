/*
 * Maps the picked index to a bar position: 0 sets 顶栏 and 1 sets 底栏. Other indexes keep the old
 * value, and the row is redrawn either way.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

//设置卡片类型
class KrMainSetTypeBarPick(private val item: EdListItem, private val k: ListCard, private val position: Int): (Int) -> Unit {
    override fun invoke(i:Int) {
        when(i){
            0 -> item.value = "顶栏"
            1 -> item.value = "底栏"
        }
        k.listView.re(position)
    }
}
