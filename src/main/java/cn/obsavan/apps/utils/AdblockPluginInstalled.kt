/*
 * Runs on the activity after the install delay; with tips set it refreshes PageMg and shows the
 * install-success string, otherwise nothing happens.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext

class AdblockPluginInstalled(
    private val tips: Boolean
) : (ActivityContext) -> Unit {
    override fun invoke(context: ActivityContext) {
        // The context argument is not used.
        if(tips) {
            PageMg.refresh()
            App.echo(App.getString2(R.string.安装成功))
        }
    }
}
