/*
 * Callable that asks the owner's adapter, if one is set, to redraw all rows.
 */
package cn.obsavan.page.settings

class HomeListDataChanged(private val owner: CheckableRecyclerView) : () -> Unit {

    override fun invoke() {
        owner.adapter?.notifyDataSetChanged()
    }
}
