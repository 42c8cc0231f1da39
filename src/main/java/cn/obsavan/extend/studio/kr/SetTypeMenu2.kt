/*
 * Handles a two-entry menu for a host-valued row. Choice 0 opens the KrHostUtils picker at the
 * list's last touch x and the view's y and stores the picked string, while choice 1 clears the
 * value. Other indices do nothing.
 */
package cn.obsavan.extend.studio.kr

import android.view.View
import cn.obsavan.extend.studio.mk.card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class SetTypeMenu2(
    private val main: KrMain,
    private val k: ListCard,
    private val view: View,
    private val item: EdListItem,
    private val position: Int
) : (Int) -> Unit {
    override operator fun invoke(index: Int) {
        when (index) {
            0 -> {
                KrHostUtils.showAt(
                    k.listView.downX,
                    view.getY(),
                    main
                ) { n: String ->
                    // The chosen host is stored, and only this row is redrawn.
                    item.setValue(n)
                    k.listView.re(position)
                }
            }

            1 -> {
                // The row is still redrawn after clearing, so the empty value shows at once.
                item.setValue("")
                k.listView.re(position)
            }
        }
    }
}
