/*
 * Handles the home address menu choice. Index 0 resets the address to "m:home" and refreshes the
 * row at once. Any other index opens a text input prefilled with the current address, and
 * HomeUrlInput stores and shows the result.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

class HomeUrlSelect(private val item: EdListItem, private val page: UiSettingsPage, private val position: Int) : (Int)->Unit{
    override fun invoke(it: Int) {
        if(it == 0){
            AppConfigUtils.homeUrl = "m:home"
            item.value = "m:home"
            page.listView.refreshItem(position)
        } else {
            DiaUtils.showInputWithText(App.getString2(R.string.主页地址),App.getString2(R.string.地址),AppConfigUtils.homeUrl,
                HomeUrlInput(item,page,position)
            )
        }
    }
}
