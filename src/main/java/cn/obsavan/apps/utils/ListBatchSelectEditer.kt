/*
 * Opens a dialog for picking many list items at once, shown in layoutColumnCount columns with
 * caller-named buttons. Selection lives in each ListItem's isSelected flag: row taps flip it, the
 * select-all box sets every flag, and ListBatchSelectCheckListener handles checkbox changes. Once
 * the list and its listeners are set up, App.withActivity runs NewViewInit, which shows the view
 * and hands the dialog to ListBatchSelectEditerButtons.
 */
package cn.obsavan.apps.utils

import android.annotation.SuppressLint
import cn.obsavan.toolutils.listview.ListAdapter
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity

internal class ListBatchSelectEditer(
    val listLayout: Int,
    val layoutColumnCount: Int,
    val list: List<ListItem>,
    val title: String,
    val btn0Name: String,
    val btn1Name: String,
    val selectCallback: (List<ListItem>) -> Unit
) : (AppCompatActivity) -> Unit {
    @SuppressLint("InflateParams")
    override fun invoke(it: AppCompatActivity) {
        val v = View.inflate(it, R.layout.diautils_list_batch_selected_editer, null)
        val listView = v.findViewById<ListView>(R.id.listView)
        listView.setupAdapter(listLayout, layoutColumnCount)
        listView.set(list)

        val btn0 = v.findViewById<TextView>(R.id.btn0)
        val btn1 = v.findViewById<TextView>(R.id.btn1)
        (v.findViewById<View>(R.id.ttTitle) as? TextView)?.text = title
        btn0.text = btn0Name
        btn1.text = btn1Name

        val selectEdAll = v.findViewById<CheckBox>(R.id.selectEdAll)
        // Select-all overwrites every item's state, then redraws the whole list. Unchecking it
        // clears all selections only while all are selected: when an item is unchecked, the box
        // is unchecked too, and the other items keep their state.
        selectEdAll.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked || listView.list.all { it.isSelected }) listView.list.forEach {
                it.isSelected = isChecked
            }
            listView.re()
        }

        // Per-item checkbox changes go to this listener, which also gets the select-all box.
        listView.nAdapter?.checkListener = ListBatchSelectCheckListener(listView, selectEdAll)

        // 点击条目时切换其选中状态
        listView.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { _, _, position ->
            listView.getItem(position)?.isSelected = !listView.getItem(position)!!.isSelected
            listView.re(position)
        }

        // The buttons get the constructor's list and read each item's isSelected flag only when
        // btn0 is tapped.
        App.withActivity(NewViewInit(v, ListBatchSelectEditerButtons(btn0, btn1, list, selectCallback)))
    }
}
