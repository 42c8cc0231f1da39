/*
 * Connects the file chooser dialog's buttons: btn0 closes the dialog and sends the tree list's
 * curSelPath, read at click time, and btnBack only closes it.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import com.tugoubutu.liulanqi.R

class FileChooserBinder(
    private val root:View,
    private val callback:(String) -> Unit,
    private val list:TreeFileList):(Dialog) -> Unit {
    override fun invoke(uc: Dialog) {
        root.findViewById<View>(R.id.btn0).setOnClickListener{
            uc.dismiss()
            callback.invoke(list.curSelPath)
        }
        root.findViewById<View>(R.id.btnBack).setOnClickListener{
            uc.dismiss()
        }
    }
}
