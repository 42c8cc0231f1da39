/*
 * Stores edited text on entry i; the cast throws if that entry is not an EdListItem.
 */
package cn.obsavan.apps.extend.mk.data.LieBiao

import cn.nr19.u.view.list.list_ed.EdListItem

class QrPuTongLieBiaoAttrTextCallback(
    private val owner: QrPuTongLieBiao) : (String, Int) -> Unit {

    override fun invoke(t: String, i: Int) {

        (owner.root.listView.list[i] as EdListItem).value = t
    }
}
