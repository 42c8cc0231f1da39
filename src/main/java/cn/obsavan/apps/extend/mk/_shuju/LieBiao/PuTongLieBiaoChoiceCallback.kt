/*
 * Handles a two-option choice for one row: 0 opens a text menu whose result
 * PuTongLieBiaoTextCallback writes back, 1 clears the value; other indices do nothing.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import android.view.View
import cn.nr19.u.view.list.list_ed.EdListItem

class PuTongLieBiaoChoiceCallback(
    private val owner: PuTongLieBiaoAttr,
    private val view: View,
    private val item: EdListItem,
    private val position: Int
) : Function1<Int, Unit> {
    override fun invoke(which: Int) {
        when(which){
            0 -> {
                owner.host.showMenu(owner.getAttr().listView.downX, view.y,""
                    , PuTongLieBiaoTextCallback(owner,item,position))
            }
            1 -> {
                item.value = ""
                owner.getAttr().listView.re(position)
            }
        }
    }
}
