/*
 * Stores the text returned by an editor into one row of main.vConf and redraws only that row;
 * position must be that item's index in the list.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.extend.pages.KrMain

import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 编辑列表项回调
 */
internal class KrMainItemEditCallback(
    private val item: EdListItem,
    private val main: KrMain,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(ret: String) {
        item.value = ret
        main.vConf.listView.refreshItem(position)
    }
}
