/*
 * Adds the entered text as a new button entry on the button panel.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import cn.nr19.u.view.list.list_ed.EdListItem

class BtnAddCallback(
    private val owner: QrSouSuoMianBan
) : (String) -> Unit {
    override fun invoke(t: String) {
        // Empty text is dropped without a message, so nothing is added.
        if (t.isEmpty()) return
        owner.btnPanel().addItem(EdListItem(3, t))
    }
}
