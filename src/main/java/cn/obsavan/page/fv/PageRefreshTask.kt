/*
 * After a 500ms pause, reloads the given page through extend and then stops the swipe-refresh
 * spinner; setRefreshing is a view call, so the coroutine should resume on the main thread.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import kotlinx.coroutines.delay
import paging.PageInfo
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class PageRefreshTask(
    private val page: PageInfo,
    private val extend: FvExtend,
    private val swipeRefresh: SwipeRefreshLayout
) {
    suspend fun refresh(){
        delay(500)
        page.pageNum

        extend.loadPage(page)
        swipeRefresh.setRefreshing(false)
    }

}
