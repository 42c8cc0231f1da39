/*
 * Redraws the whole settings list once it is handed an activity context; the context itself is
 * unused.
 */
package cn.obsavan.page.fv

import cn.obsavan.ativitity.ActivityContext
import cn.nr19.u.view.list.list_ed.EdListView

class FvSetSearchRefreshListener(
    private val listView: EdListView
) : (ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        listView.refresh()
    }
}
