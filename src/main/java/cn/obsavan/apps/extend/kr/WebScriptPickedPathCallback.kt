/*
 * Adds a chosen local file path as a new script row.
 */
package cn.obsavan.apps.extend.kr

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.ivue.listview.ListView

/**
 * 本地文件选择后的回调，
 * 将选中的文件插入到脚本列表（插到"添加"项之前）。
 */
internal class WebScriptPickedPathCallback(
    private val lv: ListView
) : (String) -> Unit {
    override fun invoke(text: String) {
        // With 3 rows the path goes in at index 2 and the add row moves to 3; an empty path adds
        // nothing.
        if (text.isNotEmpty()) lv.insertItem(lv.size() - 1, ListItem(text))
    }
}
