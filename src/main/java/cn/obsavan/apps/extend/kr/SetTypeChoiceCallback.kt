/*
 * Turns a two-option pick into the row values "顶栏" or "底栏" and redraws that row of the card.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 顶栏/底栏选择回调
 */
internal class SetTypeChoiceCallback(
    private val item: EdListItem,
    private val card: ListCard,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        // Only 0 and 1 change the value; any other index leaves it unchanged, yet the row is still
        // redrawn.
        when (i) {
            0 -> item.value = "顶栏"
            1 -> item.value = "底栏"
        }
        card.listView.refreshItem(position)
    }
}
