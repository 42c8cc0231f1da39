/*
 * Fills the group-management dialog with the stored extension groups and wires its buttons. The
 * add button opens a name prompt that saves a new group at the end of the order and appends it to
 * the list. The complete button closes the dialog and refreshes every page of fvExtend. The cancel
 * button is hidden.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal
import org.litepal.extension.count

class GroupManagerSetup(
    private val groups: List<ExtendGroupSql>,
    private val listView: ListView,
    private val fvExtend: FvExtend
) : (View, Dialog, ImageView, TextView, TextView) -> Unit {

    override fun invoke(root: View, dialog: Dialog, btnAdd: ImageView, btnComplete: TextView, btnCancel: TextView) {
        groups.forEach {
            // List item ids are the group row ids narrowed to Int; SaveGroupOrderAction widens
            // them back to Long to find the row.
            listView.addItem(ListItem(it.id.toInt(), it.name))
        }

        btnAdd.setOnClickListener { showAddGroupDialog(listView, it) }

        btnComplete.setOnClickListener {
            dialog.dismiss()
            fvExtend.refreshAllPages()
        }

        btnCancel.visibility = View.GONE
    }

    companion object {
        fun showAddGroupDialog(listView: ListView, view: View) {
            DiaUtils.showInputWithText(App.string(R.string.添加分组), App.string(R.string.名称), "") {
                // Empty input saves nothing and adds no list item.
                if (it.isNotEmpty()) {
                    val sql = ExtendGroupSql()
                    // The new group's position is the row count taken before saving. With three
                    // groups stored, it gets position 3 and sorts last in position-ascending
                    // order.
                    sql.position = LitePal.count<ExtendGroupSql>()
                    sql.name = it
                    sql.save()
                    // sql.id is read after save(), so the list item carries the id that LitePal
                    // assigned.
                    listView.addItem(ListItem(sql.id.toInt(), sql.name))
                }
            }
        }
    }
}
