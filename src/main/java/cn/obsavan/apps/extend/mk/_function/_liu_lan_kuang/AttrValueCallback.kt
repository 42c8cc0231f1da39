/*
 * Writes an edited string into the indexed row of the browser handler's list; casting a
 * non-EdListItem row throws.
 */
package cn.obsavan.apps.extend.mk._function._liu_lan_kuang

import cn.nr19.u.view.list.list_ed.EdListItem

internal class AttrValueCallback(private val owner: BrowserFunctionHandler) : (String, Int) -> Unit {
    override fun invoke(value: String, index: Int) {
        (owner.listCard.listView.list[index] as EdListItem).value = value
    }
}
