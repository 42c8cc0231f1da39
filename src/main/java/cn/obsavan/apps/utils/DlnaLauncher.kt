/*
 * Opens a DlnaDialog on the activity and asks it to cast name and url straight after show is
 * requested.
 */
package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.dlna.DlnaDialog
import androidx.appcompat.app.AppCompatActivity

class DlnaLauncher(
    private val name:String,
    private val url:String
):(AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        DlnaDialog().also { dialog ->
            dialog.show(it.supportFragmentManager,null)
            dialog.cast(name,url)
        }
    }
}
