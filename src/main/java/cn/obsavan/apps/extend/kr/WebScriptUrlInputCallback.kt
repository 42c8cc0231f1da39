/*
 * Adds a typed network address as a new script row.
 */
package cn.obsavan.apps.extend.kr

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.ivue.listview.ListView

/**
 * 用户输入网络文件地址后的回调，
 * 将填写的地址插入到脚本列表（插到"添加"项之前）。
 */
internal class WebScriptUrlInputCallback(
    private val lv: ListView
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Only empty text is rejected; whitespace-only text is still inserted, unlike the edit
        // callback, which trims before checking.
        if (text.isNotEmpty()) lv.insertItem(lv.size() - 1, ListItem(text))
    }
}
