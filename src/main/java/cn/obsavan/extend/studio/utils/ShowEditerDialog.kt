/*
 * Builds a list dialog of EdListItem rows, shows it near the touch point and reports through
 * SelectDialogs.Listener. Clicks on type 0 rows go to onItemClick, other rows get focus for inline
 * edits, and each value change is written back to its row. The confirm button turns the whole list
 * into a node with EdListJsonUtils and calls onNodeSelected. The cancel button only dismisses.
 */
package cn.obsavan.extend.studio.utils

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.DpUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.ativitity.ActivityContext
import com.tugoubutu.liulanqi.R

class ShowEditerDialog(
    private val title: String,
    private val items: MutableList<EdListItem>,
    private val downX: Float, private val downY: Float,
    private val listener: SelectDialogs.Listener
) : (ActivityContext) -> Unit {

    override fun invoke(a: ActivityContext) {
        val view =
            View.inflate(a, R.layout.kz_mk_nav_r_layout_item2, null)
        (view.findViewById<View>(R.id.ttName) as TextView).text = title
        val listView: EdListView = view.findViewById(R.id.listView)
        // The row is looked up by position, and a missing row is ignored.
        listView.nAdapter?.i = { _,v,i ->
            val item = listView.getItemOrNull(i)
            if(item != null) {
                // type 0 items are picked through the listener, the others are edited in place
                if(item.type == 0) {
                    // Passes the list's last touch x with the clicked row view's y.
                    listener.onItemClick(listView.downX,v.y, listView, i, item)
                }else {
                    // Only an EditText value field is focused, with the cursor placed after its
                    // last character.
                    val pv = listView.nAdapter?.getViewByPosition(i,R.id.value)
                    if(pv is EditText) {
                        pv.requestFocus()
                        pv.isFocusable = true
                        pv.setSelection(pv.text.length)

                        DpUtils.hideKeyboard(pv.context,pv, false)
                    }
                }
            }
        }
        // Keeps the row objects in step with typing, so toNode at confirm sees the current values.
        listView.nAdapter?.onValueChange = { v,i ->
            (listView.list[i] as EdListItem).value = v
        }
        // The same EdListItem objects are added, so edits also change the caller's items.
        listView.list.addAll(items)

        // Height is 45 dp per row plus 120. The three rows from SelFunChoice give 255 dp, which is
        // then passed through dp2px.
        val h = DpUtils.dp2px(items.size * 45 + 120)
        Widget.showUDialog(view, downX, downY, 0, h) { dialog ->
            listView.refreshList()

            view.findViewById<View>(R.id.btn0).setOnClickListener {
                // Dismisses first, so the listener runs after the dialog is closed.
                dialog.dismiss()
                val str = EdListJsonUtils.toNode(listView.list)
                listener.onNodeSelected(str)
            }

            val view1 = view.findViewById<View>(R.id.btn1)
            view1.setOnClickListener {
                dialog.dismiss()
            }
        }
    }

}
