/*
 * Receives the value picked from the quick-pick popup and writes it to the attribute item,
 * mirroring AttrTextSetter1.
 */
package cn.obsavan.apps.extend.mk.LiuLanKuang

import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 属性页选项  弹出菜单回调
 */
internal class AttrTextSetter2 constructor(item: EdListItem, outer: QrLiuLanKuang, position: Int) : (String) -> Unit {

    private val item: EdListItem
    private val outer: QrLiuLanKuang
    private val position: Int

    /**
     * The constructor parameters are copied into the private fields here, so invoke can reach them
     * later.
     */
    init {
        this.item = item
        this.outer = outer
        this.position = position
    }

    override fun invoke(value: String) {
        item.value = value
        // Only the row at position is refreshed, so position must match the item's index in the
        // list.
        outer.attrPage.listView.notifyItemChanged(position)
    }
}
