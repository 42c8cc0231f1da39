/*
 * Stores a toggle state as "true" or "false" in the EdListItem at index i, without redrawing the
 * row.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class SetTypeToggle(private val k: ListCard) : (Boolean, Int) -> Unit {
    override operator fun invoke(b: Boolean, i: Int) {
        (k.listView.list[i] as EdListItem).setValue(b.toString())
    }
}
