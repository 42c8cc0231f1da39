/*
 * Mirrors a switch toggle into the entry at index i of the card's list, storing the boolean as
 * "true" or "false".
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

class SwitchValueToggle(
    private val card: ListCard
): Function2<Boolean, Int, Unit> {
    override fun invoke(b: Boolean, i: Int) {
        (card.listView.list[i] as EdListItem).value = b.toString()
    }
}
