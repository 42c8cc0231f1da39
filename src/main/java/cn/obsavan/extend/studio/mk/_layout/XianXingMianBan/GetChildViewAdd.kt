/*
 * Adds a child item named by the entered text to the child list editor; empty input returns early,
 * so no item with an empty name is added.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import cn.nr19.u.view.list.list_ed.EdListItem

internal class GetChildViewAdd(private val owner: QrXianXingMianBan) : (String) -> Unit {
    override fun invoke(it: String) {
        if (it.length == 0) return
        owner.childListEditor().addItem(EdListItem(3, it))
    }
}
