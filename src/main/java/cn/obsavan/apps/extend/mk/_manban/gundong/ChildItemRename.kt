/*
 * Renames a child list item to the entered text, then redraws its row.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

internal class ChildItemRename(private val item: EdListItem,
                               private val owner: QrGunDongMianBan,private val position: Int
) :(String)->Unit{
    override fun invoke(it: String) {
        item.name = it
        // Without this refresh the row would keep showing the old name.
        owner.childPanel().listView.refreshItem(position)
    }
}
