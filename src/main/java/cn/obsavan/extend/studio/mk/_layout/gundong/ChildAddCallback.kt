/*
 * Appends a new EdListItem built from the entered text to the end of the child panel's list.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

class ChildAddCallback(
    private val owner: QrGunDongMianBan
) : (String) -> Unit {
    override fun invoke(t: String) {
        owner.childPanel().listView.addItem(EdListItem(3, t))
    }
}
