/*
 * Handles the three choices of the more-options menu on a QrMenuData panel, chosen by menu
 * position. Choice 0 appends a blank item and opens the editor for it. Choice 1 clears the list
 * after confirmation. Choice 2 opens a list selector at the anchor view and appends the picked
 * entry as serialized EON text.
 */
package cn.obsavan.apps.extend.mk.theme.menu

import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.ViewPosition
import com.tugoubutu.liulanqi.R

internal class MoreMenuCallback(
    private val menu: QrMenuData,
    private val view: View): (Int) -> Unit {
    override fun invoke(p1: Int) {
        when(p1){
            0 -> {
                val item = ListItem()
                // Naming by the current count gives the new item its zero-based index: with 3
                // items it becomes "3".
                item.name = "${menu.listView.itemCount}"
                menu.listView.addItem(item)

                menu.editBtn(menu.listView.itemCount - 1, "") { nv ->
                    item.msg = nv
                    menu.listView.notifyItemChanged(menu.listView.itemCount - 1)
                }
            }
            1 -> {
                DiaUtils.confirm(App.getString(R.string.清空确认)){num->
                    if(num == 0){
                        menu.listView.clear()
                    }
                }
            }
            2 -> {
                // The selector is anchored at the on-screen position of the view that opened this
                // menu.
                val x = ViewPosition.getX(view).toFloat()
                val y = ViewPosition.getY(view).toFloat()
                Widget.showListSelector({
                    val eon = EONObject().apply {
                        put("标题",it.name)
                        put("图标",it.img)
                        put("点击",EonE3(it.t))
                    }
                    val item = ListItem()
                    item.name = "${menu.listView.itemCount}"
                    item.msg = "${eon}"

                    menu.listView.addItem(item)
                },x,y)
            }
        }
    }
}
