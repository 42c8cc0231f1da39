/*
 * Wires the multi-select dialog once it exists. Checkbox changes are written into the items
 * through MultListItemCheck, and tapping a row flips its checkbox. btn0 reports the positions of
 * the selected items.
 */
package cn.obsavan.apps.utils

import android.view.View
import cn.obsavan.toolutils.listview.ListAdapter
import android.widget.CheckBox
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.UDialog
import com.tugoubutu.liulanqi.R

internal class MultListInit(
    val listView: ListView,
    val root: View,
    val ls: List<ListItem>,
    val selectListener: (list: MutableList<Int>) -> Unit
) : (UDialog.TouchDismissDialog) -> Unit {
    override fun invoke(dialog: UDialog.TouchDismissDialog) {
        // Item flags are written by this check listener, using the row index, and not by the click
        // handler below.
        listView.nAdapter?.checkListener =
            MultListItemCheck(listView)
        // 点击条目时切换条目中的复选框
        listView.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { _, view, _ ->
            view.findViewById<CheckBox>(R.id.check)?.let { box ->
                box.isChecked = !box.isChecked
            }
        }
        root.findViewById<View>(R.id.btn0).setOnClickListener {
            dialog.dismiss()
            // Indices follow the order of ls. If items 0 and 2 are selected, the listener gets [0,
            // 2], and it gets an empty list if none are selected.
            val listIdx = mutableListOf<Int>()
            for (i in 0 until ls.size) {
                if (ls[i].isSelected) listIdx.add(i)
            }
            selectListener(listIdx)
        }
        root.findViewById<View>(R.id.btn1).setOnClickListener {
            dialog.dismiss()
        }
    }
}
