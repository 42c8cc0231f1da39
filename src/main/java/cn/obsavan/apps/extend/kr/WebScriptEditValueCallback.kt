/*
 * Renames a script row after editing and redraws just that row.
 */
package cn.obsavan.apps.extend.kr

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.ivue.listview.ListView

/**
 * 编辑文件路径回调
 */
internal class WebScriptEditValueCallback(
    private val item: ListItem,
    private val lv: ListView,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Blank or whitespace-only text is ignored, keeping the old name; accepted text is stored
        // untrimmed.
        if (text.trim().isNotEmpty()) {
            item.name = text
            lv.re(position)
        }
    }
}
