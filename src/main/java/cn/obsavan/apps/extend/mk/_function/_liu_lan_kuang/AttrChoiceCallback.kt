/*
 * Puts the chosen string into the given row, then refreshes only that position so the list shows
 * the new value.
 */
package cn.obsavan.apps.extend.mk._function._liu_lan_kuang

import cn.nr19.u.view.list.list_ed.EdListItem

internal class AttrChoiceCallback(
    private val item: EdListItem,
    private val owner: BrowserFunctionHandler,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(str: String) {
        item.value = str
        owner.listCard.listView.refreshItem(position)
    }
}
