/*
 * Renames the chosen child entry to the entered text, then redraws its row at position so the list
 * shows the new name.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

class ChildEditCallback(
    private val item: EdListItem,
    private val owner: QrGunDongMianBan,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(t: String) {
        item.name = t
        owner.childPanel().listView.re(position)
    }
}
