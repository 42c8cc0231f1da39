/*
 * Callback for a text input: stores the entered string unchanged as the item's value and redraws
 * only that card row.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class SetTypeInput4(
    private val item: EdListItem,
    private val k: ListCard,
    private val position: Int
) : (String) -> Unit {
    override operator fun invoke(s: String) {
        item.setValue(s)
        k.listView.re(position)
    }
}
