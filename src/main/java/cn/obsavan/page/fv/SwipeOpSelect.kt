/*
 * Handles the menu for a swipe row. Index 0 clears the action, and index 1 opens a text input
 * prefilled with the row's current value, saved by SwipeOpInput. Index 2 opens a list selector,
 * saved by SwipeOpPick, and any other index does nothing.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

class SwipeOpSelect(private val item: EdListItem, private val page: UiSettingsPage, private val position: Int, private val view: View) : (Int)->Unit{
    override fun invoke(it: Int) {
        when(it){
            0->{
                // Clearing stores an empty string in both the row and the chosen swipe setting.
                item.value = ""
                page.listView.refreshItem(position)
                if(item.name == App.getString2(R.string.上滑操作)){
                    AppConfigUtils.setSwipeUp("")
                } else {
                    AppConfigUtils.setSwipeDown("")
                }
            }
            1->{
                DiaUtils.showInputWithText( "编辑操作", "请输入'简'操作命令", item.value,
                    SwipeOpInput(item,page,position)
                )
            }
            2->{
                // The selector is placed at the list's last recorded touch x and the row view's y,
                // so it opens beside the tapped row.
                Widget.showListSelector(
                    SwipeOpPick(item,page,position),page.listView.downX,ViewUtils.getY(view).toFloat())
            }
        }
    }
}
