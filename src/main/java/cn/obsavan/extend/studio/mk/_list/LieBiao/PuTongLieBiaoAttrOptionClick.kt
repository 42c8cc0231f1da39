/*
 * Handles the value-action menu for one row. Choice 0 opens a text popup whose result goes through
 * PuTongLieBiaoAttrInputValue, and choice 1 clears the value. Any other index does nothing.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

import android.view.View
import cn.obsavan.extend.studio.searchengine.ContextPopup
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * Value操作列表的选择：0 输入，1 清空
 */
class PuTongLieBiaoAttrOptionClick(
    val editor: PuTongListEditor,
    val view: View,
    val item: EdListItem,
    val position: Int
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        when(it) {
            0 -> {
                val popup: ContextPopup = editor.contextPopup
                // The popup sits at the list's last touch x and the row view's y, and starts with
                // empty text.
                popup
                    .show(PuTongLieBiaoAttrInputValue(item, editor, position), editor.attrPanel().listView.downX, view.y, "")
            }

            1 -> {
                item.setValue("")
                editor.attrPanel().listView.re(position)
            }
        }
    }
}
