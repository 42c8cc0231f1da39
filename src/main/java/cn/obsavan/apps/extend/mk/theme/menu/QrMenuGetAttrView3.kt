/*
 * Stores a toggle's state as "true" or "false" on the edit-list entry at index, without refreshing
 * the row.
 */
package cn.obsavan.apps.extend.mk.theme.menu

import cn.nr19.u.view.list.list_ed.EdListItem

internal class QrMenuGetAttrView3(
    private val menu: QrMenu
) : (Boolean, Int) -> Unit {

    override fun invoke(z: Boolean, index: Int) {
        (menu.getEditView().listView.getList()[index] as EdListItem).value = z.toString()
    }
}
