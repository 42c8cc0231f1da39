package cn.obsavan.page.settings

class HomeListDataChanged(private val owner: CheckableRecyclerView) : () -> Unit {

    override fun invoke() {
        // Does nothing when adapter or a is null.
        owner.adapter?.a?.b()
    }
}
