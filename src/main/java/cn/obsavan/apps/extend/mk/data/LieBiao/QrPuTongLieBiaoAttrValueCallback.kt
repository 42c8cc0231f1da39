/*
 * Receives the value picked from the menu opened by QrPuTongLieBiaoAttrMenuCallback, writes it
 * into the item, then redraws that row.
 */
package cn.obsavan.apps.extend.mk.data.LieBiao

import cn.nr19.u.view.list.list_ed.EdListItem

class QrPuTongLieBiaoAttrValueCallback(
        private val item: EdListItem,
        private val owner: QrPuTongLieBiao,
        private val position:Int
) : (String) -> Unit {

    override fun invoke(it: String) {

        item.value = it
        owner.root.listView.refreshItem(position)
    }
}
