/*
 * Serves two different lists from one listener, selected by kind: kind 0 expects an EdListView and
 * a SearchSettingsPage, and any other kind expects a WebsiteSettingsPage and a ListView. Views of
 * the wrong types throw ClassCastException on the first click.
 */
package cn.obsavan.page.settings

import cn.obsavan.page.fv.FvSetSearchPositionListener
import cn.obsavan.page.fv.*

import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListAdapter

class ListItemClickHandler(val first: ViewGroup, val second: ViewGroup, val kind: Int) : ListAdapter.ItemClickListener {

    override fun onItemClick(adapter: ListAdapter, view: View, i: Int) {
        when (kind) {
            0 -> {
                val b = first as EdListView
                val c = second as SearchSettingsPage
            
                val item = b.list[i]
                if (item != null) {
                    // Only the row whose name equals the localized list-position string reacts,
                    // offering c.searchPositions at the touch point; all other rows do nothing.
                    if (item.name == App.getString2(R.string.聚搜引擎列表位置)) {
                        val x = b.downX
                        val y = ViewUtils.getY(view)
                        DiaUtils.showChoiceStrings(x, y, FvSetSearchPositionListener(item, c, b, i), *c.searchPositions.toTypedArray())
                    }
                }
            }
            else -> {
                val b = first as WebsiteSettingsPage
                val c = second as ListView
                
                val defaultIndex = WebsiteSettingsPage.defaultIndex
                val action = WebsiteItemActionListener(b, c, i)
                val operations = arrayOf(App.getString2(R.string.编辑), App.getString2(R.string.删除))

                // Every row here gets the same edit and delete choices, anchored on the clicked
                // view and answered by WebsiteItemActionListener with the row position.
                DiaUtils.showViewChoice(view, action, *operations)
            }
        }
    }
}
