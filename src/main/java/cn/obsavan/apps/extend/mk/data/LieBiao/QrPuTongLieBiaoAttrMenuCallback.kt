/*
 * Handles a choice from one item's action menu. Choice 0 opens a value picker at the touch point,
 * and the picker writes back into this item. Choice 1 clears the value. Other choices do nothing.
 */
package cn.obsavan.apps.extend.mk.data.LieBiao

import android.view.View
import cn.nr19.u.view.list.list_ed.EdListItem

class QrPuTongLieBiaoAttrMenuCallback(
        private val owner: QrPuTongLieBiao,
        private val view: View,
        private val item: EdListItem,
        private val position: Int) : (Int) -> Unit {

    override fun invoke(i: Int) {

        when (i) {
            // pick a new value at the touch position
            0 -> {
                owner.menuHelper.show(
                        owner.root.listView.downX,
                        app.getY(view),
                        QrPuTongLieBiaoAttrValueCallback(
                                item,
                                owner,
                                position)
                )
            }
            // clear the value
            1 -> {
                item.value = ""
                // Redraws only this row so the cleared value is shown.
                owner.root.listView.refreshItem(position)
            }
        }
    }
}
