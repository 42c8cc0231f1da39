/*
 * Callback that wraps each received string in a new EdListItem built with the constant 3 and
 * appends it to the child list.
 */
package cn.obsavan.apps.extend.mk.layout.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

internal class QrGunDongMianBanGetChildView1_1(
    private val outer: ScrollPanel
) : (String) -> Unit {
    override fun invoke(it: String) {
        this.outer.childPanel().getListView().addItem(EdListItem(3, it))
    }
}
