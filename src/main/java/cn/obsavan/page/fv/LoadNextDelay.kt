/*
 * Waits 100 ms, blocking whatever thread runs it, then calls loadNext for the given page.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import paging.PageInfo

class LoadNextDelay(val extend: FvExtend, val page: PageInfo): () -> Unit {

    override fun invoke() {
        Thread.sleep(100L)
        extend.loadNext(page)
    }
}
