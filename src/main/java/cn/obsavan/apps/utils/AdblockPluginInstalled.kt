package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import com.tugoubutu.liulanqi.R
import g.e_2

class AdblockPluginInstalled(
    private val tips: Boolean
) : (e_2) -> Unit {
    override fun invoke(p1: e_2) {
        // With tips off, the install finishes without a page refresh or message.
        if(tips) {
            PageMg.refresh()
            App.echo(App.getString2(R.string.安装成功))
        }
    }
}
