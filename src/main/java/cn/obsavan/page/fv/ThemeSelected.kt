/*
 * Saves the theme picked from the list and updates the theme row by name. The index must refer to
 * the same ls that the selector showed; picking index 0 stores id -1.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import com.tugoubutu.liulanqi.R

class ThemeSelected(private val ls: ArrayList<ListItem>, private val page: UiSettingsPage) : (Int)->Unit{
    override fun invoke(type: Int) {
        val it = ls[type]
        AppConfigUtils. setThemeId(it. id)

        page.listView.setValueByName(App.getString2(R.string.主题), it. name)
    }
}
