/*
 * Handles a pick from a two-entry menu for one attribute row. Index 0 opens a text input prefilled
 * with the row's current value. Index 1 opens the host menu at the touch point. Both results go
 * through callbacks that set the row's value and refresh it, and any other index does nothing.
 */
package cn.obsavan.apps.extend.mk._function._liu_lan_kuang

import android.view.View

import cn.obsavan.utils.ViewUtils

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem

internal class AttrMenuCallback(
    private val item: EdListItem,
    private val owner: BrowserFunctionHandler,
    private val view: View,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        if (i == 0) {
            val title = App.getString2(com.tugoubutu.liulanqi.R.string.自定义)
            val str = item.value
            DiaUtils.showInputWithText(title, "", str, AttrInputCallback(item, owner, position))
        } else if (i == 1) {
            owner.host.showMenu(
                owner.listCard.listView.downX,
                ViewUtils.getY(view).toFloat(),
                "",
                AttrChoiceCallback(item, owner, position)
            )
        }
    }
}
