package cn.obsavan.page.fv

import cn.obsavan.page.ivue.listview.ListView

/**
 * Applies new list data and sets the load-more footer state.
 */
class UpdateLoadState(val lv: ListView): () -> Unit {

    override fun invoke() {
        // Load-more is re-enabled before deciding whether more remain.
        lv.nAdapter?.setEnableLoadMore(true)
        lv.re()
        // a full page of 30 items means more may follow
        if(lv.list.size==30)
            lv.nAdapter?.loadMoreComplete()
        else
            lv.nAdapter?.loadMoreEnd(false)
    }
}
