/*
 * Applies a two-item menu choice for a bar setting: 0 stores a fixed string and redraws the row,
 * and 1 opens a file picker; any other index does nothing.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.extend.pages.KrMain

import android.view.View
import cn.obsavan.utils.ViewUtils
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

class MenuBarChoiceCallback(
    private val item: EdListItem,
    private val card: ListCard,
    private val position: Int,
    private val main: KrMain,
    private val view: View
): Function1<Int, Unit> {
    override fun invoke(it: Int) {
        when(it){
            0 -> {
                item.value = "通用底栏"
                card.listView.refreshItem(position)
            }
            1 -> {
                // The value changes only when the picker calls back with a path, and the row is
                // redrawn right after that.
                main.pickAnyFile(card.listView.downX, ViewUtils.getY(view)) { path ->
                    item.value = path
                    card.listView.refreshItem(position)
                }
            }
        }
    }
}
