/*
 * Copies a checkbox change into the isSelected flag of the item at idx. A null item is ignored.
 */
package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.listview.ListView

internal class MultListItemCheck(
    val listView: ListView,
) : (Boolean, Int) -> Unit {
    override fun invoke(isChecked: Boolean, idx: Int) {
        listView.getItem(idx)?.isSelected = isChecked
    }
}
