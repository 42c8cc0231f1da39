package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.toolutils.listview.ListAdapter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import paging.PageInfo

class PageLoadMoreListener(
    private val page: PageInfo,
    private val extend: FvExtend,
) : ListAdapter.LoadMoreListener {
    override fun onLoadMoreRequested() {
        // Waits 500ms, then advances pageNum before loading so the next page is fetched.
        GlobalScope.launch {
            delay(500)
            page.pageNum++
            extend.loadPage(page)
        }
    }
}
