/*
 * Activity callback telling the list view's adapter that its last row changed.
 */
package cn.nr19.u.view.list.list_ed

import cn.obsavan.ativitity.ActivityContext

internal class LastItemRefresh(
    private val listView: EdListView
) : (ActivityContext) -> Unit {

    override fun invoke(activity: ActivityContext) {
        listView.nAdapter?.notifyItemChanged(listView.list.size-1)
    }

}
