/*
 * Sets the bound item's value, then calls re with the stored position on the owner's list view.
 */
package cn.obsavan.extend.studio.mk._layout.biaoqianji

import cn.nr19.u.view.list.list_ed.EdListItem

internal class AttrValueSetter(
    val item : EdListItem,
    val owner : QrBiaoQianKuai,
    val position : Int
) : (String) -> Unit {
    override fun invoke(it: String) {
        item.value = it
        owner.listContainer().listView.re(position)
    }

}
