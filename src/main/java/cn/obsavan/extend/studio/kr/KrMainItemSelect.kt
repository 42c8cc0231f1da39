/*
 * Given an index into lists, stores that string as the item's value, applies it through setType
 * and redraws the row at position.
 */
package cn.obsavan.extend.studio.kr

import cn.nr19.u.view.list.list_ed.EdListItem

//规则类型点击
class KrMainItemSelect( private val item: EdListItem, private val lists: List<String>, private val main: KrMain, private val position: Int): (Int) -> Unit {
    override fun invoke(i:Int) {
        item.value = lists[i]
        main.setType(lists[i])
        main.vConf.listView.re(position)
    }
}
