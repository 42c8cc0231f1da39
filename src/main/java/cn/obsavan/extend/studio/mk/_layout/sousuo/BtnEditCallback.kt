/*
 * Renames the chosen button entry to the entered text, then redraws its row at position so the new
 * name shows.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import cn.nr19.u.view.list.list_ed.EdListItem

class BtnEditCallback(
    private val item: EdListItem,
    private val owner: QrSouSuoMianBan,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(t: String) {
        item.name = t
        owner.btnPanel().listView.re(position)
    }
}
