/*
 * Handles a choice from a child item's action menu. The chosen label is read from ls and compared
 * with string resources. 编辑 opens a rename dialog and 删除 opens a confirmation dialog, and the
 * callbacks of both dialogs then change the child list at the same position.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

internal class GetChildViewAction(
    private val ls: ArrayList<String>,
    private val owner: QrXianXingMianBan,
    private val item: EdListItem,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        val s: String = ls[i]
        // Matching is by displayed text, so ls must hold exactly these resource strings; any other
        // entry does nothing.
        if (s == App.getString(R.string.编辑)) {
            owner.showNameDialog(
                item.name,
                GetChildViewEdit(item, owner, position)
            )
        } else if (s == App.getString(R.string.删除)) {
            DiaUtils.showConfirmDialog(
                App.getString(R.string.删除确认),
                GetChildViewDelete(owner, position)
            )
        }
    }
}
