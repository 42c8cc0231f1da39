package cn.nr19.jian_view.view

import android.view.View
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.J2Node
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

/** 项目视图被点击 of a JianListView: runs the script event with the position and the child view. */
class ItemViewClickListener(val node: J2Node, val api: JianLeiApi, val listView: JianListView) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) =
        JianListView.onItemViewClick(node, api, listView, adapter, view, position)
}
