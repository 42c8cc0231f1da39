/*
 * Adapts the list library's long-click callback to JianListView.onItemLongClick, passing along the
 * stored event body, script space and list view.
 */
package cn.nr19.jian_view.view

import android.view.View
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.J2Node
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemLongClickListener

/** 项目被长按 of a JianListView: runs the script event with the position. */
class ItemLongClickListener(val node: J2Node, val api: JianLeiApi, val listView: JianListView) : OnItemLongClickListener {
    /**
     * The Boolean result is returned as the listener's flag for whether the press was consumed.
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean =
        JianListView.onItemLongClick(node, api, listView, adapter, view, position)
}
