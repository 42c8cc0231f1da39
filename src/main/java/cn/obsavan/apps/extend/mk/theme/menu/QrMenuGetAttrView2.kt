/*
 * Stores edited text on the edit-list entry at index; a non-EdListItem entry makes the cast throw.
 */
package cn.obsavan.apps.extend.mk.theme.menu

import cn.nr19.u.view.list.list_ed.EdListItem

internal class QrMenuGetAttrView2(
    private val menu: QrMenu
) : (String, Int) -> Unit {

    override fun invoke(text: String, index: Int) {
        (menu.getEditView().listView.getList()[index] as EdListItem).value = text
    }

}
