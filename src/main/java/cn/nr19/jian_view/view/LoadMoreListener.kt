package cn.nr19.jian_view.view

import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.J2Node
import com.chad.library.adapter.base.listener.OnLoadMoreListener

/** 开始加载更多 of a JianListView: runs the script event. */
class LoadMoreListener(val node: J2Node, val api: JianLeiApi, val listView: JianListView) : OnLoadMoreListener {
    override fun onLoadMore() = JianListView.onLoadMore(node, api, listView)
}
