/*
 * Copies the edited text into the value of the attribute list entry at the given index.
 */
package cn.obsavan.apps.extend.mk.data.HuanDeng

import cn.nr19.u.view.list.list_ed.EdListItem

class AttrTextChanged(private val owner: MkrHuanDeng) :
    (String, Int) -> Unit {
    override fun invoke(t: String, index: Int) {
        val item = owner.getAttrLayout().listView.list[index] as EdListItem
        item.value = t
    }
}
