/*
 * Takes the typed text for a swipe action, shows it in the row and saves it. The row counts as
 * swipe-up only when its name equals R.string.上滑操作; any other name saves to swipe-down.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

class SwipeOpInput(private val item: EdListItem, private val page: UiSettingsPage, private val position: Int) : (String)->Unit{
    override fun invoke(it: String) {
        item.value = it
        page.listView.refreshItem(position)
        if(item.name == App.getString2(R.string.上滑操作)){
            AppConfigUtils.setSwipeUp(it)
        } else {
            AppConfigUtils.setSwipeDown(it)
        }
    }
}
