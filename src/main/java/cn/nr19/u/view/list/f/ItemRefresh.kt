/*
 * Activity callback that tells the list view's adapter one row changed, skipping positions now out
 * of range.
 */
package cn.nr19.u.view.list.f

import cn.obsavan.ativitity.ActivityContext

internal class ItemRefresh(
    private val pos: Int, private val listView: FListView
) : (ActivityContext) -> Unit {
    override fun invoke(activity: ActivityContext) {
        if(pos>=0&&pos<listView.list.size){
            listView.nAdapter!!.notifyItemChanged(pos)
        }

    }

}
