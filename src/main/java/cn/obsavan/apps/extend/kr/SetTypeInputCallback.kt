/*
 * Copies typed text, unchanged and possibly empty, into one card row and redraws only that row.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 输入值回调
 */
internal class SetTypeInputCallback(
    private val item: EdListItem,
    private val card: ListCard,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(text: String) {
        item.value = text
        card.listView.refreshItem(position)
    }
}
