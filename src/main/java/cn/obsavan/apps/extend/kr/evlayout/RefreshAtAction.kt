package cn.obsavan.apps.extend.kr.evlayout

// notifies the adapter about the item at the given position
internal class RefreshAtAction(private val outterThis: EvEditorAttrList, private val p: Int) : () -> Unit {
    /**
     * p is fixed at construction, so later inserts or removals can shift it onto another row.
     */
    override fun invoke() {
        outterThis.nAdapter.notifyItemAt(p)
    }
}
