/*
 * Handles the page number typed into the jump dialog. Blank input is ignored and values of 0 or
 * below only toast. A positive value clears the rows, becomes the current page and PN, and
 * reloads.
 */
package cn.obsavan.apps.extend.mk.data.LieBiao

import cn.obsavan.apps.App
import cn.obsavan.utils.StringUtils

internal class PageIndexHandler(private val biao: QvPuTongLieBiao): (String) -> Unit {
    override fun invoke(td0: String) {
        if(StringUtils.isEmpty(td0)) return
        val index = StringUtils.toInt(td0)
        if(index <= 0) {
            App.toast("无效页索引")
        } else {
            biao.curPageSize = index
            biao.dataList.clear()
            biao.mkv.data.putVariable("PN", index)
            biao.refreshAdapter()
            biao.loadData(null)
        }
    }
}
