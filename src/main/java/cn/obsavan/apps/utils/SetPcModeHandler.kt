/*
 * Builds the PC-mode popup. It inflates the layout, fills the list with three rows whose labels
 * depend on pcMode, shows the host name, and opens the popup with Widget.showDialog at the stored
 * position. The row order must match the indexes 0, 1 and 2 that SetPcModeAction handles.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import cn.obsavan.ativitity.ActivityContext
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R

/**
 * 设置PC模式处理器
 *
 * 显示PC模式切换对话框
 */
internal class SetPcModeHandler(
    private val pcMode: Boolean,
    private val sonname: String,
    private val x: Float,
    private val y: Float,
    private val callback: (String) -> Unit,
    private val url: String
) : (ActivityContext) -> Unit {
    override fun invoke(ctx: ActivityContext) {
        val root = View.inflate(ctx, R.layout.widget_setpcmode, null)

        val mTt = root.findViewById<TextView>(R.id.ttMsg)
        val tt = root.findViewById<TextView>(R.id.ttUrl)
        val listView = root.findViewById<ListView>(R.id.listView)

        listView.setupAdapter(R.layout.o_t)
        // The row labels name the requested site version, which follows pcMode: PC when true,
        // mobile when false.
        listView.addItem(ListItem("请求" + (if (pcMode) "电脑版" else "移动版") + "网站"))
        listView.addItem(ListItem(if (pcMode) "去除m.访问电脑版" else "添加'm.'访问移动版"))
        listView.addItem(ListItem("网页设置"))

        tt.text = sonname

        Widget.showDialog(root, x, y, 0, 0, SetPcModeAction(
            listView, pcMode, callback, url, sonname
        ))
    }
}
