/*
 * Shows a list dialog of ls where several rows can be selected, and reports the chosen items to
 * callback. A row click goes through selectItem, which flips the item's isSelected, and
 * onSelectChanged also writes the adapter's selection state into the items. The confirm button
 * btn0 gathers every selected item, while btn1 only dismisses the dialog.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.toolutils.listview.ListAdapter

class ShowMulSelList(
    private val layoutId: Int,
    private val name: String,
    private val ls: List<ListItem>,
    private val x: Float,
    private val y: Float,
    private val width: Int,
    private val height: Int,
    private val callback: (List<ListItem>) -> Unit
) : (ActivityContext) -> Unit {

    override fun invoke(it: ActivityContext) {
        val dialogView = View.inflate(it, R.layout.widget_dialog_list2,null)
        val lv = dialogView.findViewById<ListView>(R.id.listView)
        // A layoutId of 0 falls back to fv_set_ui_theme_item.
        lv.setupAdapter(if(layoutId==0) R.layout.fv_set_ui_theme_item else layoutId)
        dialogView.findViewById<TextView>(R.id.ttName).text = name
        // A click toggles the item's selection.
        lv.nAdapter?.itemClickListener = ListAdapter.onItemClickListener{ adapter, view, i ->
                selectItem(lv,adapter,view,i)
        }
        // Copies the adapter's reported state v onto the item at row i; an index with no item is
        // ignored.
        lv.nAdapter?.onSelectChanged = { v,i->
            lv.getItem(i)?.isSelected = v
        }
        lv.set(ls)
        Widget.showUDialog(dialogView,x,y,width,height){ dialog ->
            val btn0 = dialogView.findViewById<View>(R.id.btn0)
            btn0.setOnClickListener {
                // The dialog is dismissed first, and the selection is then read from lv.list.
                dialog.dismiss()
                // collect the selected items
                val list = ArrayList<ListItem>()
                // The result keeps list order, and callback still runs with an empty list when
                // nothing is selected.
                for (i in 0 until lv.list.size) {
                    if (lv.list[i].isSelected) {
                        list.add(lv.list[i])
                    }
                }
                callback.invoke(list)
            }
            val btn1 = dialogView.findViewById<View>(R.id.btn1)
            btn1.setOnClickListener{
                dialog.dismiss()
            }
        }
    }
    companion object{
        fun selectItem(lv: ListView, nAdapter: ListAdapter, view: View, i: Int) {
            // Indexes with no item are ignored; otherwise the item is toggled and row i is redrawn.
            val item = lv.getItem(i) ?: return


            item.isSelected = !item.isSelected
            lv.re(i)
        }
    }

}
