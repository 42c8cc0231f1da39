/*
 * Writes edited text into the row at position without redrawing; the cast throws if that row is
 * not an EdListItem.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import cn.nr19.u.view.list.list_ed.EdListItem

class PuTongLieBiaoStringCallback(
    private val owner: PuTongLieBiaoAttr
) : Function2<String, Int, Unit> {
    override fun invoke(p1:String, position:Int) {
        ((owner.getAttr().listView.list[position] as EdListItem).value) = p1
    }
}
