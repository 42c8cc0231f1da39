/*
 * Appends a new child list item whose text is the string passed in.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

internal class ChildItemAdd(private val owner: QrGunDongMianBan) :(String)->Unit{
    override fun invoke(it: String) {
        owner.childPanel().listView.addItem(EdListItem(3,it))
    }
}
