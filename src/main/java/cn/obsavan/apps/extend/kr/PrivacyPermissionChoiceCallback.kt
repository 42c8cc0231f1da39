/*
 * Turns a multi-choice result into the entry's value by looking up each selected index in sj and
 * putting each label on its own line.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

class PrivacyPermissionChoiceCallback(
    private val sj: List<String>,
    private val item: EdListItem,
    private val card: ListCard,
    private val position: Int
): Function1<List<Int>, Unit> {
    override fun invoke(it: List<Int>) {
        var s = ""
        it.forEach { count ->
            s += sj[count]+'\n'
        }
        // trim drops the trailing newline, so indices [0, 2] give sj[0], a newline, then sj[2]; an
        // empty selection gives an empty value.
        item.value = s.trim()
        card.listView.refreshItem(position)
    }

}
