/*
 * Stores the chosen sort mode number on extend; nothing is saved to preferences.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

class SortModeSelect(
    private val extend: FvExtend
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        extend.SORT = it
    }
}
