package cn.obsavan.apps.extend.mk._manban.biaoqianji

import cn.nr19.u.view.list.list_ed.EdListItem

class RowTextSet(private val owner: QrBiaoQianKuai) : (String, Int) -> Unit {

    /**
     * The row at position must be an EdListItem, or the cast throws.
     */
    override fun invoke(text: String, position: Int) {
        (owner.panel.listView.list[position] as EdListItem).value = text
    }
}
