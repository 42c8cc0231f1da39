package cn.obsavan.page.settings

import cn.obsavan.apps.App
import cn.obsavan.utils.WebDAVUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

/**
 * Fills BackupView's list (run on a work thread): local backup and import, then the WebDAV account
 * (protocol, then server, user name and password as text rows) and the cloud backup and restore.
 * BackupView.onItemClick matches the rows by these names.
 */
class BackupListLoader(private val view: BackupView) : () -> Unit {
    override fun invoke() {
        val list = view.listView
        list.addItem(EdListItem(App.getString2(R.string.创建备份)))
        list.addItem(EdListItem(App.getString2(R.string.导入备份数据)))
        list.addItem(EdListItem(15, ""))
        list.addItem(EdListItem(0, App.getString2(R.string.协议), view.fangShis[view.curFangshi]))
        list.addItem(EdListItem(12, App.getString2(R.string.服务器), WebDAVUtils.URL))
        list.addItem(EdListItem(12, App.getString2(R.string.用户名), WebDAVUtils.userName))
        list.addItem(EdListItem(12, App.getString2(R.string.密码), WebDAVUtils.userPass))
        list.addItem(EdListItem(15, ""))
        list.addItem(EdListItem(App.getString2(R.string.备份到云端)))
        list.addItem(EdListItem(App.getString2(R.string.从云端恢复)))
    }
}
