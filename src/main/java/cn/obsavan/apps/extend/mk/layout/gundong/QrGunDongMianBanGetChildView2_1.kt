/*
 * Handles a choice from a child-item menu: the index picks a label from ls, and the label decides
 * the action. The rename label opens ScrollPanel's popup at the list's touch X and this row's Y,
 * with a callback that renames the item. The delete label asks for confirmation, with a callback
 * that removes the row.
 */
package cn.obsavan.apps.extend.mk.layout.gundong

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

internal class QrGunDongMianBanGetChildView2_1(
    private val ls: ArrayList<String>,
    private val outer: ScrollPanel,
    private val view: View,
    private val item: EdListItem,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(rs: Int) {
        // This local String shadows the item field, so the EdListItem is reached through this.item
        // below.
        val item = this.ls[rs]
        // Labels are matched against localized strings, so a label not built from these resources
        // triggers neither branch.
        if (item == App.getString(R.string.切换)) {
            val downX = this.outer.childPanel().getListView().getDownX()
            val y = view.y
            this.outer.popupHelper.show(downX, y, QrGunDongMianBanGetChildView2_1_1(this.item, this.outer, this.position))
        } else if (item == App.getString(R.string.删除)) {
            DiaUtils.confirm(App.getString(R.string.删除确认), QrGunDongMianBanGetChildView2_1_2(this.outer, this.position))
        }
    }
}
