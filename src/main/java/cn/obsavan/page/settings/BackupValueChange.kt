package cn.obsavan.page.settings

import cn.obsavan.apps.App
import cn.obsavan.utils.WebDAVUtils
import com.tugoubutu.liulanqi.R

/** An edited account row of BackupView: the server, user name or password is stored at once. */
class BackupValueChange(private val view: BackupView) : (String, Int) -> Unit {
    override fun invoke(text: String, position: Int) {
        when (view.listView.list[position].name) {
            App.getString2(R.string.服务器) -> WebDAVUtils.URL = text
            App.getString2(R.string.用户名) -> WebDAVUtils.userName = text
            App.getString2(R.string.密码) -> WebDAVUtils.userPass = text
            else -> return
        }
        WebDAVUtils.save()
    }
}
