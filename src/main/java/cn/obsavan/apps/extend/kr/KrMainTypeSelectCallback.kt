/*
 * Applies an index picked from a choice list to a row of main.vConf, switches the page type, then
 * redraws that row.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.extend.pages.KrMain

import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 类型选择回调
 */
internal class KrMainTypeSelectCallback(
    private val item: EdListItem,
    private val lists: List<String>,
    private val main: KrMain,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        // i must be a valid index into lists, or this throws before the type changes; the same
        // string goes to both the row and setType.
        item.value = lists[i]
        main.setType(lists[i])
        main.vConf.listView.refreshItem(position)
    }
}
