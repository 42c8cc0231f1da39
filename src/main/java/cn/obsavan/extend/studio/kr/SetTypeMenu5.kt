/*
 * Sets the item's value from a two-entry menu. Choice 0 stores the same fixed label as index 0 of
 * SetTypeMenu4, and choice 1 opens the KrHostUtils picker at the list's last touch x and this
 * view's y, then stores the chosen string. Each path redraws only the row at position.
 */
package cn.obsavan.extend.studio.kr

import android.view.View
import cn.obsavan.extend.studio.mk.card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class SetTypeMenu5(
    private val item: EdListItem,
    private val k: ListCard,
    private val position: Int,
    private val main: KrMain,
    private val view: View
) : (Int) -> Unit {
    override operator fun invoke(i: Int) {
        when (i) {
            0 -> {
                item.setValue("通用底栏")
                k.listView.re(position)
            }
            1 -> {
                KrHostUtils.showAt(
                    k.listView.downX,
                    view.getY(),
                    main
                ) { n: String ->
                    item.setValue(n)
                    k.listView.re(position)
                }
            }
        }
    }
}
