/*
 * Shows an editable list of injected script files as a dialog. Each non-blank line of content
 * becomes a row, followed by a highlighted add row that must stay last, since onItemClick and the
 * insert callbacks locate it at size - 1. Clicks on the add row open a local/network source
 * choice; clicks on other rows offer edit or delete. WebScriptDialogBinder wires the dialog
 * buttons and hands the edited lines back through callback.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.extend.pages.KrMain

import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R

/**
 * 主对话框显示
 */
internal class WebScriptDialogAction(
    private val main: KrMain,
    private val content: String,
    private val xPos: Float,
    private val yPos: Float,
    private val callback: (String) -> Unit
) : (ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        val root = View.inflate(main.context, R.layout.widget_dialog_list2, null)
        root.findViewById<TextView>(R.id.ttName).text = App.getString2(R.string.注入脚本文件)
        val lv = root.findViewById<ListView>(R.id.listView)
        lv.setupAdapter(R.layout.o_tt_auto)
        // The appended "\n" makes sure the final line is split off; whitespace-only lines are
        // dropped, but kept lines are not trimmed, e.g. "a.js\n\nb.js" gives rows a.js and b.js.
        for (w in (content + "\n").split("\n"))
            if (w.trim().isNotEmpty()) lv.addItem(ListItem(w))
        val i = ListItem(App.getString2(R.string.添加))
        i.nameColor = App.getColor(R.color.selectBack)
        lv.addItem(i)
        lv.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { adapter, view, position -> onItemClick(lv, main, adapter, view, position) }
        // Height in dp is 100 plus 45 per row, counting the add row, padded for short lists: two
        // scripts give 3 rows, 100 + 135 = 235, plus 45 = 280; an empty list gives 100 + 45 + 90 =
        // 235.
        var hei = 100 + lv.size() * 45
        if (lv.size() < 3) hei += 90 else if (lv.size() < 6) hei += 45
        Widget.showUDialog(root, xPos, yPos, DimenUtils.dp2px(220), DimenUtils.dp2px(hei),
            WebScriptDialogBinder(root, lv, callback))
    }

    companion object {
        /** 列表项点击处理（"添加"按钮 / 编辑 / 删除） */
        fun onItemClick(lv: ListView, main: KrMain, adapter: ListAdapter, view: View, position: Int) {
            // The last touch X and the row's Y anchor every popup opened from this click.
            val x = lv.downX
            val y = ViewUtils.getViewY(view)
            // A position with no item ends the click silently.
            val item = lv.getItem(position) ?: return
            // The last position is always the add row.
            if (position == lv.size() - 1) {
                DiaUtils.showChoiceStrings(x, y,
                    WebScriptSourceChoiceCallback(main, x, y, lv),
                    *arrayOf(App.getString2(R.string.本地文件), App.getString2(R.string.网络文件)))
            } else {
                // Edit is prefilled with the row's current name; delete asks for confirmation
                // first.
                DiaUtils.showChoiceStrings(x, y, { choice ->
                    when (choice) {
                        0 -> DiaUtils.showInputWithText(App.getString2(R.string.编辑), "value", item.name,
                            WebScriptEditValueCallback(item, lv, position))
                        1 -> DiaUtils.showConfirmDialog(App.getString2(R.string.删除确认),
                            WebScriptDeleteConfirmCallback(lv, position))
                    }
                }, *arrayOf(App.getString2(R.string.编辑), App.getString2(R.string.删除)))
            }
        }
    }
}
