/*
 * Removes a script row once a delete is confirmed.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.page.ivue.listview.ListView

/**
 * 删除确认回调
 */
internal class WebScriptDeleteConfirmCallback(
    private val lv: ListView,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        // Only choice 0 deletes; any other answer leaves the list untouched.
        if (i == 0) lv.removeItem(position)
    }
}
