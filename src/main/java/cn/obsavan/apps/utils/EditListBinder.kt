/*
 * Wires the dialog's two buttons in root: btn0 closes the dialog and sends a string built from the
 * list, and btn1 only closes it.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R

class EditListBinder(
    private val root:View,
    private val callback:(String) -> Unit,
    private val listView:EdListView):(Dialog, Activity) -> Unit {
    override fun invoke(dv: Dialog, ctx: Activity) {
        root.findViewById<View>(R.id.btn0).setOnClickListener {
            dv.dismiss()
            // The values of items 0 and 1 are joined directly after "t:", so "a" and "b" give
            // "t:ab"; the list needs at least two items.
            callback.invoke("t:"+listView.getItem(0).value+listView.getItem(1).value)
        }

        root.findViewById<View>(R.id.btn1).setOnClickListener{
            dv.dismiss()
        }

    }
}
