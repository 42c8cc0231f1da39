/*
 * Builds the item's value from a multi-choice result: each chosen index picks a string from sj,
 * and the picks are joined by newlines.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class SetTypeList3(
    private val sj: List<String>,
    private val item: EdListItem,
    private val k: ListCard,
    private val position: Int
) : (List<Int>) -> Unit {
    override operator fun invoke(ints: List<Int>) {
        var n = ""
        for (i in ints) {
            n += sj[i] + "\n"
        }
        // trim drops the trailing newline, and an empty selection gives an empty value; indices
        // [2,0] over [a,b,c] give "c\na".
        n = n.trim()
        item.setValue(n)
        k.listView.re(position)
    }
}
