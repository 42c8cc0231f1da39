/*
 * Applies a chosen sign: stores panel.signs[index] on the edited item, restyles the data panel
 * with it, then redraws the item's row at position.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav

import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * Binding function for touch nav attr select listener.
 */
internal class TouchNavAttrSelectListener(
    private val item: EdListItem,
    private val panel: TouchNavAttrPanel,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        item.value = panel.signs[index]
        panel.dataPanel.setStyle(panel.signs[index])
        panel.attrCard.listView.refreshItem(position)
    }
}
