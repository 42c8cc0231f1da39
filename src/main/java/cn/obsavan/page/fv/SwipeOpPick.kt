/*
 * Applies an action picked from the list selector to a swipe row.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

class SwipeOpPick(private val item: EdListItem, private val page: UiSettingsPage, private val position: Int) : (ListItem)->Unit{
    override fun invoke(it: ListItem) {
        val op = it.getData("点击")
        // Reads the pick under the data key "点击". A missing or non-String value leaves both the
        // row and the setting unchanged.
        if(op !is String) return
        item.value = op
        page.listView.refreshItem(position)
        // Uses the same up-or-down choice as SwipeOpInput: only a name equal to R.string.上滑操作
        // writes swipe-up.
        if(item.name == App.getString2(R.string.上滑操作)){
            AppConfigUtils.setSwipeUp(op)
        } else {
            AppConfigUtils.setSwipeDown(op)
        }
    }
}
