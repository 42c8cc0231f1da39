package cn.nr19.u.view.list.list_ed

import cn.obsavan.ativitity.ActivityContext

internal class EdListViewAdd1(
    private val listView: EdListView
) : (ActivityContext) -> Unit {

    override fun invoke(it: ActivityContext) {
        // Targets the last row; with an empty list the position is -1.
        listView.nAdapter?.notifyItemChanged(listView.list.size-1)
    }

}
