package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

// Joins the selected entries of sj, one per line, and writes the result into the item
internal class KrMainSetType4Lambda1(private val sj: List<String>, private val item: EdListItem, private val k: ListCard, private val position: Int) : (List<Int>) -> Unit {

    override fun invoke(it: List<Int>) {
        var s = ""
        for (index in it) {
            s = s + sj[index] + "\n"
        }
        // trim drops the trailing newline and edge spaces; an empty selection stores an empty
        // string.
        item.setValue(s.trim())
        // Redraws only the edited row so the joined value shows.
        k.listView.re(position)
    }
}
