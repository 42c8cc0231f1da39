/*
 * Writes edited text into attribute row i, which must be an EdListItem for the cast to succeed.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

import cn.nr19.u.view.list.list_ed.EdListItem

class PuTongLieBiaoAttrTextSetter(val editor: PuTongListEditor): (String, Int) -> Unit {
    override fun invoke(t: String, i: Int) {
        val item = editor.attrPanel().listView.list[i] as EdListItem
        item.setValue(t)
    }
}
