/*
 * Stores a path string handed back by a picker into one card entry, then redraws that row.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

class MenuBarFilePathCallback(
    private val item: EdListItem,
    private val card: ListCard,
    private val position: Int
): Function1<String, Unit> {
    override fun invoke(it: String) {
        item.value = it
        card.listView.refreshItem(position)
    }
}
