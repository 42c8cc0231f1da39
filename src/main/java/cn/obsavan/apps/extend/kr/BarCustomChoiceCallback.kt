/*
 * Applies a two-item menu choice to one list card entry: 0 picks a file and stores its path, 1
 * clears the value, and any other index does nothing.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.extend.pages.KrMain

import android.view.View
import cn.obsavan.utils.ViewUtils
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

class BarCustomChoiceCallback(
    private val main: KrMain,
    private val card: ListCard,
    private val view: View,
    private val item: EdListItem,
    private val position: Int
): Function1<Int, Unit> {
    override fun invoke(it: Int) {
        when (it) {
            0 -> {
                // The picker opens at the list's last touch x and the row view's y, and the row is
                // redrawn only once a path comes back.
                main.pickAnyFile(card.listView.downX, ViewUtils.getY(view)) { path ->
                    item.value = path
                    card.listView.refreshItem(position)
                }
            }
            1 -> {
                item.value = ""
                card.listView.refreshItem(position)
            }
        }
    }
}
