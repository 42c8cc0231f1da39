package cn.obsavan.apps.extend.kr.evlayout

// notifies the adapter about the last item of the list
internal class AddLastAction(private val outterThis: EvEditorAttrList) : () -> Unit {
    /**
     * Uses the list size at invoke time. On an empty list this passes -1.
     */
    override fun invoke() {
        outterThis.nAdapter.notifyItemAt(outterThis.list.size - 1)
    }
}
