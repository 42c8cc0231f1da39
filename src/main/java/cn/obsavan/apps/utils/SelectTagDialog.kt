/*
 * Shows a tag-picker dialog at the point x, y, with a title and a TagListView filled with the
 * given items. The add button is hidden, so the dialog only offers selection. Click wiring is left
 * to SelectTagDialogInit, which receives the dialog once UDialog creates it.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.ivue.listview.TagListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext

/**
 * 标签选择弹窗
 **/

class SelectTagDialog(
    private val title : String,
    private val layoutId : Int,
    private val items: List<ListItem>,
    private val x: Float,
    private val y: Float,
    private val selectListener: (Int) -> Unit
) : (ActivityContext) -> Unit {
    override fun invoke(aty: ActivityContext) {
        val root = View.inflate(aty, R.layout.widget_dialog_sel_tag, null)
        root.findViewById<TextView>(R.id.title).text = title
        val add = root.findViewById<View>(R.id.btnAdd)
        add.visibility = View.GONE

        val listView = root.findViewById<TagListView>(R.id.listView)
        // The row layout is applied to the list before the items are added.
        listView.applyItemStyle(layoutId)

        listView.addItems(items)
        // SelectTagDialogInit needs both the list and the root so it can attach the item and close
        // handlers.
        Widget.showUDialog(root, x, y, 0, -2, SelectTagDialogInit(listView, root, selectListener))
    }
}
