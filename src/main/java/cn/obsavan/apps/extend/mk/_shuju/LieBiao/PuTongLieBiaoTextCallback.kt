/*
 * Stores text returned from the menu as the captured item's value, then redraws the row at the
 * captured position.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import cn.nr19.u.view.list.list_ed.EdListItem

class PuTongLieBiaoTextCallback(
    private val owner: PuTongLieBiaoAttr,
    private val item: EdListItem,
    private val position: Int
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        item.value = text
        owner.getAttr().listView.re(position)
    }
}
