package cn.obsavan.apps.extend.mk._theme.touchNav

import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * Binding function for touch nav attr text listener.
 */
internal class TouchNavAttrTextListener(
    private val panel: TouchNavAttrPanel
) : (String, Int) -> Unit {
    /**
     * Writes the text into the item at this position. The list row is not redrawn here.
     */
    override fun invoke(text: String, position: Int) {
        (panel.attrCard.listView.list[position] as EdListItem).value = text
    }
}
