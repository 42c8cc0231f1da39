/*
 * Ends a failed load: an open load-more footer leaves the loading state and shows status 3, and
 * the empty view becomes a 加载失败 message.
 */
package cn.obsavan.apps.extend.mk.data.LieBiao

import app.AppCallback

internal class ErrorLoadTask(private val biao: QvPuTongLieBiao, private val msg: String): (AppCallback) -> Unit {
    override fun invoke(it: AppCallback) {
        biao.dataAdapter.apply {
            if (getLoadMoreViewCount() != 0) {
                loading = false
                loadMoreView.status = 3
                notifyItemChanged(getLoadMoreViewPosition())
            }
            setEmptyView(biao.getViewByLocalRes("加载失败：$msg"))
        }
    }
}
