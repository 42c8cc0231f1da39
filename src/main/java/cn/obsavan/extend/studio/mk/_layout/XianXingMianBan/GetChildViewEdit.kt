/*
 * Rename callback: sets the child item's name to the entered text, then redraws its row so the
 * list shows the new name.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import cn.nr19.u.view.list.list_ed.EdListItem

internal class GetChildViewEdit(
    private val item: EdListItem,
    private val owner: QrXianXingMianBan,
    private val position: Int
) : (String) -> Unit {

    override fun invoke(it: String) {
        item.name = it
        owner.childListEditor().listView.re(position)
    }
}
