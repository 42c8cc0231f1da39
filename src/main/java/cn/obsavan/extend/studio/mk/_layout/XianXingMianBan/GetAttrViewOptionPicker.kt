/*
 * Picker callback: copies the chosen entry of QrXianXingMianBan.options into the attribute item,
 * then redraws that item's row in the layout editor list.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import cn.nr19.u.view.list.list_ed.EdListItem

internal class GetAttrViewOptionPicker(
    private val item: EdListItem,
    private val owner: QrXianXingMianBan,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        // i indexes the shared options array, so an index outside it throws.
        item.value = QrXianXingMianBan.options[i]
        owner.layoutEditor().listView.re(position)
    }
}
