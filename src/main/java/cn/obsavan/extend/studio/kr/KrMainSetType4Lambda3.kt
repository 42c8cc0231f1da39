/*
 * Sets the captured item's value to the given string, then passes the captured position to the
 * list view's re.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class KrMainSetType4Lambda3(private val item: EdListItem, private val k: ListCard, private val position: Int) : (String) -> Unit {

    override fun invoke(it: String) {
        item.setValue(it)
        k.listView.re(position)
    }
}
