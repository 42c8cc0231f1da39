package cn.nr19.jian_view.view

import android.view.View
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.J2Node
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener

/** 项目视图被长按 of a JianListView: runs the script event with the position and the child view. */
class ItemViewLongClickListener(val node: J2Node, val api: JianLeiApi, val listView: JianListView) : OnItemChildLongClickListener {
    override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean =
        JianListView.onItemViewLongClick(node, api, listView, adapter, view, position)
}
