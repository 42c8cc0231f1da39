package cn.obsavan.page.fv

import cn.nr19.u.view.list.list_ed.EdListView
import g.e_2

class ListRefreshAction(
    private val listView: EdListView
) : (e_2) -> Unit {

    /**
     * The argument is ignored; the call only refreshes the whole list.
     */
    override fun invoke(p1: e_2) {
        listView.re()
    }
}
