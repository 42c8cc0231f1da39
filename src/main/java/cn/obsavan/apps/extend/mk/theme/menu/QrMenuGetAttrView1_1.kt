/*
 * Callback that stores the chosen option string into a list item, then redraws that row in the
 * menu's edit list.
 */
package cn.obsavan.apps.extend.mk.theme.menu

import cn.nr19.u.view.list.list_ed.EdListItem

internal class QrMenuGetAttrView1_1(
    private val item: EdListItem,
    private val ls: List<String>,
    private val menu: QrMenu,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        item.value = ls[i]
        menu.getEditView().listView.refreshItem(position)
    }
}
