/*
 * Handles a choice from the menu on one ua row of a WebsiteSetupView. Choice 0 clears the value,
 * choice 1 picks a stored UaSql entry, and choice 2 edits the value in a text input. Each path
 * sets item.value, refreshes that row in owner.lv, and saves the value as owner.sql's ua. Any
 * other index does nothing.
 */
package cn.obsavan.page.settings

import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

class WebsiteSetupItemClick(val item: EdListItem,
                            val owner: WebsiteSetupView,
                            val position: Int,
                            val view: View) : (Int) -> Unit {
    override fun invoke(index: Int) {
        when (index) {
            0 -> {
                item.value = ""
                owner.lv.refreshItem(position)
                owner.sql?.ua = ""
                // When owner.sql is null the row still changes on screen, but nothing is saved.
                owner.sql?.save()
            }
            1 -> {
                val list = ArrayList<ListItem>()
                for (i in LitePal.findAll(UaSql::class.java)){
                    // Every UaSql row is loaded, so the list is as long as that table.
                    list.add(ListItem(i.id.toInt(),i.name,i.value,""))
                }
                // The picked entry's msg becomes the new value. This lambda's index shadows the
                // outer menu index.
                Widget.showSelectList(owner.lv.downX, view.y, list, "选择标识",
                    { index ->
                        item.value = list[index].msg
                        owner.lv.refreshItem(position)
                        owner.sql?.ua = item.value
                        owner.sql?.save()
                    }
                )
            }
            2 -> {
                // The input is prefilled with the current item.value.
                DiaUtils.showInputWithText(App.getString2(R.string.限定标识), "ua", item.value, { td0 ->
                    item.value = td0
                    owner.lv.refreshItem(position)
                    owner.sql?.ua = td0
                    owner.sql?.save()
                })
            }
        }
    }
}
