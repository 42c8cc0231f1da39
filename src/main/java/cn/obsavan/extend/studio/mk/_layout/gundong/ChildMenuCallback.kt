/*
 * Handles a pick from a child entry's menu by matching the picked label ls[t] against localized
 * resource strings. The 切换 label opens owner.popup at the x from getDownX and the row view's y,
 * with empty starting text, and hands the entered text to ChildEditCallback. The 删除 label shows a
 * confirm dialog whose answer goes to ChildDeleteConfirm.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

class ChildMenuCallback(
    private val ls: ArrayList<String>,
    private val owner: QrGunDongMianBan,
    private val view: View,
    private val item: EdListItem,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(t: Int) {
        // Labels are compared as resolved text, so ls must hold the same strings App.resString
        // returns; a label matching neither case does nothing.
        when (ls[t]) {
            App.resString(R.string.切换) -> {
                owner.popup.show(
                    owner.childPanel().listView.getDownX(),
                    view.getY(),
                    "",
                    ChildEditCallback(item, owner, position)
                )
            }
            App.resString(R.string.删除) -> {
                DiaUtils.showConfirmDialog(
                    App.resString(R.string.删除确认),
                    ChildDeleteConfirm(owner, position)
                )
            }
        }
    }
}
