/*
 * Binds the confirm and cancel buttons of a path chooser dialog. Confirm closes the dialog, saves
 * curSelPath under "filer" and then passes it to the callback; btn1 only closes.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import com.tugoubutu.liulanqi.R

class FileChooserConfirmBinder(
    private val root:View,
    private val list:TreeFileList,
    private val callback:(String) -> Unit
):(Dialog, Activity) -> Unit {
    override fun invoke(dv: Dialog, ctx: Activity) {
        root.findViewById<View>(R.id.btn0).setOnClickListener {
            dv.dismiss()
            // Because the save comes first, the callback already sees the new value if it reads
            // this preference.
            SetupPreferences.putString("filer", list.curSelPath)
            callback.invoke(list.curSelPath)
        }
        root.findViewById<View>(R.id.btn1).setOnClickListener {
            dv.dismiss()
        }
    }
}
