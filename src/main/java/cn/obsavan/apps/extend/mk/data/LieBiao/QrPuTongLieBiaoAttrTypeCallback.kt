/*
 * Applies a chosen MenuAction to one list item by copying both its value and its type, then
 * redraws that item's row by position.
 */
package cn.obsavan.apps.extend.mk.data.LieBiao

import cn.nr19.u.view.list.list_ed.EdListItem
import cn.obsavan.apps.extend.mk.MenuAction

class QrPuTongLieBiaoAttrTypeCallback(
        private val item: EdListItem,
        private val owner: QrPuTongLieBiao,
        private val position: Int
) : (MenuAction) -> Unit {

    override operator fun invoke(it: MenuAction) {

        item.value = it.value
        item.valueType = it.type

        owner.root.listView.refreshItem(position)
    }
}
