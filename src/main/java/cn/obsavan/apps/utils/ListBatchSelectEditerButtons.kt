/*
 * Attaches the button handlers once the dialog exists. btn0 closes the dialog and passes the
 * selected items, in list order, to selectCallback. btn1 only closes it.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem

/**
 * @property btn0 TextView
 * @property btn1 TextView
 * @property list List<ListItem>
 * @property selectCallback Function1<List<ListItem>, Unit>
 */
internal class ListBatchSelectEditerButtons(
    val btn0: TextView,
    val btn1: TextView,
    val list: List<ListItem>,
    val selectCallback: (List<ListItem>) -> Unit
) : (Dialog, Activity) -> Unit {
    override fun invoke(dialog: Dialog, activity: Activity) {
        btn0.setOnClickListener {
            dialog.dismiss()
            // A new list is built on each tap. If nothing is selected, the callback gets an empty
            // list.
            val selected = ArrayList<ListItem>()
            for (item in list) {
                if (item.isSelected) selected.add(item)
            }
            selectCallback(selected)
        }
        btn1.setOnClickListener {
            dialog.dismiss()
        }
    }
}
