package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.toolutils.listview.ListAdapter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import cn.obsavan.page.ivue.viewpager.PageInfo

class PageLoadMoreListener(
    private val page: PageInfo,
    private val extend: FvExtend,
) : ListAdapter.LoadMoreListener {
    override fun onLoadMoreRequested() {
        // Waits 500ms, then advances page before loading so the next page is fetched.
        GlobalScope.launch {
            delay(500)
            page.page++
            FvExtend.loadNext(extend, page)
        }
    }
}
