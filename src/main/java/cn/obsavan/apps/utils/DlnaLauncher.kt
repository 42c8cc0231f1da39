package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.dlna.DlnaDialog
import cn.obsavan.ativitity.ActivityContext

class DlnaLauncher(
    private val name:String,
    private val url:String
):(ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        // Order is show, then cast; the null tag leaves the dialog untagged.
        DlnaDialog().also { dialog ->
            dialog.show(it.supportFragmentManager,null)
            dialog.cast(name,url)
        }
    }
}
