package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

internal class FunAddRemoveAction(
    private val owner: JianNodeDataView,
    private val itempos: Int
) : (Int) -> Unit {
    /**
     * On confirm, the separator before the item is also dropped. When the first item goes and
     * others remain, the separator after it, now at index 4, is dropped instead.
     */
    override fun invoke(it: Int) {
        if (it == 0) {
            owner.removeViewAt(itempos)
            if (itempos > 4) {
                owner.removeViewAt(itempos - 1)
            } else if (owner.childCount > 11) {
                owner.removeViewAt(4)
            }
        }
    }
}
