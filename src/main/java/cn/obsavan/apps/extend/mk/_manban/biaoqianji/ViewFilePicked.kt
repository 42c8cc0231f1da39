/*
 * A callback for a chosen file path: it stores the path as the item's value and redraws only the
 * row at position in owner's panel list.
 */
package cn.obsavan.apps.extend.mk._manban.biaoqianji

import cn.nr19.u.view.list.list_ed.EdListItem

class ViewFilePicked(private val item: EdListItem, private val owner: QrBiaoQianKuai, private val position: Int) : (String) -> Unit {

    override fun invoke(path: String) {
        item.value = path
        owner.panel.listView.refreshItem(position)
    }
}
