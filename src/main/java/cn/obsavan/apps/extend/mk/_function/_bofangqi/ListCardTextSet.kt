/*
 * Writes an edited string into the indexed row of the player function's list; a non-EdListItem row
 * throws.
 */
package cn.obsavan.apps.extend.mk._function._bofangqi

import cn.nr19.u.view.list.list_ed.EdListItem

internal class ListCardTextSet(private val owner: VideoPlayerFunction) : (String, Int) -> Unit {
    override fun invoke(value: String, index: Int) {
        (owner.listCard.listView.list[index] as EdListItem).value = value
    }
}
