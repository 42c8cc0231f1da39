/*
 * Callable that asks the owner's adapter, if set, to redraw only the stored position.
 */
package cn.obsavan.page.settings

class HomeListItemChanged(
    private val owner: CheckableRecyclerView,
    private val pos: Int) : () -> Unit {

    override fun invoke() {
        owner.adapter?.notifyItemChanged(pos)
    }
}
