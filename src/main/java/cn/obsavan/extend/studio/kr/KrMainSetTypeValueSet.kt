/*
 * Stores the received string as the item's value and redraws that row of the card's list.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

class KrMainSetTypeValueSet(private val item: EdListItem, private val k: ListCard, private val position: Int): (String) -> Unit {
    override fun invoke(it:String) {
        item.value = it
        k.listView.re(position)
    }
}
