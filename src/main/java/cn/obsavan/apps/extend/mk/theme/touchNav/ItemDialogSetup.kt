/*
 * Fills an item-editing dialog with two editable rows, loads their values from the item's msg text
 * and saves them back on confirm. Clicking a row opens an icon or action picker placed at the
 * list's last touch, and the picked value is written into the row, which is then redrawn. The
 * confirm button writes the rows back into item.msg and updates that entry in the owner's list.
 * The other button only closes the dialog, so edits are lost.
 */
package cn.obsavan.apps.extend.mk.theme.touchNav

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.activity.b_2
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.utils.EObjUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.mk.MenuAction

class ItemDialogSetup(
    private val root: View,
    private val item: ListItem,
    private val owner: QrTouchNavData,
    private val position: Int,
): (Dialog, Activity) -> Unit {
    override fun invoke(p1: Dialog, p2: Activity) {

        val listView = root.findViewById<EdListView>(R.id.listView)
        listView.addItem(EdListItem("图标", App.getString(R.string.图标),0))
        listView.addItem(EdListItem("功能", App.getString(R.string.功能),0))

        // Branches on the row's sign, which must match the sign strings added above, and any other
        // sign does nothing.
        listView.nAdapter?.onItemClickListener = { _ , itemView, index ->
            listView.itemList[index]?.apply {
                when (this.sign) {
                    "图标" -> {
                        owner.listener.pickIcon(listView.downX, b_2.a(itemView, "getY(view)"), false, this.value) {
                            this.value = it
                            listView.refreshItem(index)
                        }
                    }
                    "功能" -> {
                        // The current valueType and value go into the picker, and both the type
                        // and the value of the result are copied back.
                        owner.listener.pickAction(listView.downX, b_2.a(itemView, "getY(view)"), MenuAction(this.valueType, this.value)) {
                            this.value = it.value
                            this.valueType = it.type
                            listView.refreshItem(index)
                        }
                    }
                }
            }
        }

        listView.nAdapter?.onValueChanged = {
            text, index -> (listView.list[index] as EdListItem).value = text
        }
        // If msg does not parse, the error is printed and the rows keep their defaults.
        try {
            val eon = EONObject(item.msg)
            EObjUtils.fillList(listView.list, eon)
            listView.refresh()
        }catch (e: Exception){
            e.printStackTrace()
        }
        root.findViewById<View>(R.id.btn0).setOnClickListener {
            p1.dismiss()
            item.msg = EObjUtils.listToEon(listView.list).toString()
            owner.listView.updateItem(position)
        }
        root.findViewById<View>(R.id.btn1).setOnClickListener {
            p1.dismiss()
        }
    }
}
