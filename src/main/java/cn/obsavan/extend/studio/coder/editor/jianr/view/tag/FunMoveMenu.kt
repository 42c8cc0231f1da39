/*
 * Applies the block item menu choice. Choices 0 and 1 swap the item with its neighbour and keep
 * the separator between them. Choice 2 asks for confirmation, after which FunRemoveMenu deletes
 * the item at the index found now.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.obsavan.apps.utils.DiaUtils

internal class FunMoveMenu(
    private val owner: JianNodeDataView,
    private val itv: JianNodeDataView
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        val n = owner.indexOfItem(itv)
        when (it) {
            0 -> {
                // Index 4 holds the first item. For n = 6, the item and the separator at 5 are
                // removed, then the item is re-added at 4 and the separator at 5.
                if (n > 4) {
                    val v = owner.getChildAt(n - 1)
                    owner.removeViewAt(n)
                    owner.removeViewAt(n - 1)
                    owner.addView(itv, n - 2)
                    owner.addView(v, n - 1)
                }
            }
            1 -> {
                // Items end at childCount - 8, so the last item never moves down.
                if (n < owner.childCount - 8) {
                    val v = owner.getChildAt(n + 1)
                    owner.removeViewAt(n)
                    owner.removeViewAt(n)
                    owner.addView(itv, n + 1)
                    owner.addView(v, n + 1)
                }
            }
            2 -> {
                DiaUtils.showDeleteConfirm(
                    FunRemoveMenu(
                        owner = owner,
                        itempos = n
                    )
                )
            }
        }
    }
}
