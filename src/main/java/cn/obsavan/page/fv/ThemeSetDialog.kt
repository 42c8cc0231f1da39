/*
 * Builds the list of theme choices, marks the current one, and shows them in a selection list at
 * the given point.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.Widget
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

class ThemeSetDialog(private val x: Float, private val y: Float, private val page: UiSettingsPage) : (cn.obsavan.ativitity.ActivityContext)->Unit{
    override fun invoke(it: cn.obsavan.ativitity.ActivityContext) {
        val ls = ArrayList<ListItem>()
        // This first entry, with id -1, stays at index 0, and database themes follow it in query
        // order.
        ls.add(ListItem(-1,App.getString2(R.string.单栏)))
        // Only KuoZhanSql rows with type=2 are offered, each listed by its id and name.
        LitePal.where("type=2").find(KuoZhanSql::class.java).forEach { sql->
            ls.add(ListItem().apply {
                id = sql.id.toInt()
                name = sql.name
            })
        }
        val id = AppConfigUtils. getThemeId()
        // Marks the first entry whose id equals the stored theme id. If none match, nothing is
        // marked.
        for (beans in ls) {
            if (beans. id == id) {
                beans.isSelected = true
                break
            }
        }
        // ThemeSelected receives the same list, so the selected index maps back to the right
        // entry.
        Widget.showSelectListAt(x, y, 0, 0, ls, App.getString2(R.string.切换主题),
            ThemeSelected(ls,page)
        )
    }
}
