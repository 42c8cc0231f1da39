/*
 * Wires up the UA dialog once it exists. Confirm sends the selected row's value and closes, close
 * only dismisses, and a row click opens an edit/select/delete menu at the touch point whose choice
 * goes to UaSetupDialogCallback.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.UDialog
import com.tugoubutu.liulanqi.R
import java.util.ArrayList

class UaSetupDialogInit(
    private val view: View,
    private val lv: ListView,
    private val ls: ArrayList<ListItem>,
    private val callback: (String) -> Unit
) : (UDialog.TouchDismissDialog) -> Unit {
    override fun invoke(dia: UDialog.TouchDismissDialog) {
        view.findViewById<View>(R.id.btn0).setOnClickListener { 确认(dia,lv,ls,callback,it) }

        view.findViewById<View>(R.id.btn1).setOnClickListener { 关闭(dia,it) }

        view.findViewById<TextView>(R.id.btn2).let {
            it.setText(R.string.添加)
            it.setOnClickListener { 添加(lv) }
        }

        // Replaces the click listener set by UaSetupDialogAction, so from here on a row click
        // shows the menu instead of selecting the row.
        lv.nAdapter?.let { list ->
            list.i = ItemClickListener { _, v, position ->
                val item = lv.getItem(position) ?: return@ItemClickListener
                val downX = lv.downX
                val downY = getY(v)
                val lis = UaSetupDialogCallback(
                    position,
                    item,
                    dia,
                    callback,
                    lv
                )
                DiaUtils.showChoiceStrings(
                    downX, downY, lis,
                    App.getResString(R.string.编辑), App.getResString(R.string.选中), App.getResString(R.string.删除)
                )
            }
        }
    }

    private fun 添加(lv: ListView) { }

    private fun 关闭(dia: UDialog.TouchDismissDialog, it: View) {
        dia.dismiss()
    }


    private fun 确认(
        dia: UDialog.TouchDismissDialog,
        lv: ListView,
        ls: ArrayList<*>,
        callback: (String) -> Unit,
        it: View
    ) {
        dia.dismiss()
        // Only the first selected row is used. If none is selected, the dialog closes without
        // calling callback.
        for (i in 0 until lv.list.size) {
            if (lv.list[i].isSelected) {
                // Indexes ls with the lv.list index, so both lists must hold the rows in the same
                // order.
                val ualist = ls[i] as ListItem
                // As in UaSetupDialogCallback, the WebView core UA is sent as an empty string.
                if (ualist.getMsg() == AppData.webViewCoreUa) {
                    ualist.setMsg("")
                }
                callback.invoke(ualist.getMsg())
                break
            }
        }
    }
}
