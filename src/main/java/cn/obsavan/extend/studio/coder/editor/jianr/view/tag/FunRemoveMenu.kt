package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

internal class FunRemoveMenu(
    private val owner: JianNodeDataView,
    private val itempos: Int
) : (Int) -> Unit {
    /**
     * Choice 0 confirms. When more than 11 children remain, a separator next to the item is
     * removed too.
     */
    override fun invoke(it: Int) {
        if (it == 0) {
            owner.removeViewAt(itempos)
            if (owner.childCount > 11) {
                // Removing the first item makes its following separator slide into index 4.
                if (itempos == 4) {
                    owner.removeViewAt(4)
                } else {
                    owner.removeViewAt(itempos - 1)
                }
            }
        }
    }
}
