/*
 * Sets entry i of the card's list view to str; an entry that is not an EdListItem throws
 * ClassCastException.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class KrMainSetType5Lambda(private val k: ListCard) : (String, Int) -> Unit {

    override fun invoke(str: String, i: Int) {
        (k.listView.list[i] as EdListItem).setValue(str)
    }
}
