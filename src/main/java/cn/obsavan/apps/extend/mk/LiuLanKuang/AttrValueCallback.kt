/*
 * Writes a string into the attribute list entry at the given index; the cast throws if that entry
 * is not an EdListItem.
 */
package cn.obsavan.apps.extend.mk.LiuLanKuang

import cn.nr19.u.view.list.list_ed.EdListItem

internal class AttrValueCallback constructor(private val  outer: QrLiuLanKuang) : (String, Int) -> Unit {
    override fun invoke(string: String, i: Int) {
        (outer.attrPage.listView.list[i] as EdListItem).value = string
    }

}
