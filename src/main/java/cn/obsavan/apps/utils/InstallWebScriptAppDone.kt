/*
 * Final UI step of a web-script install. When tips is true, it hides the loading indicator and
 * shows a success toast; otherwise it does nothing.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext

internal class InstallWebScriptAppDone(
    private val tips: Boolean
) : Function1<ActivityContext, Unit> {
    override fun invoke(it: ActivityContext) {
        if (tips) {
            PageMg.hideLoading()
            App.echo(App.getString(R.string.安装成功))
        }
    }
}
