/*
 * Copies an extension when a dialog returns a new title. A blank title stops with a message and
 * saves nothing. Otherwise a new KuoZhanSql row gets the title, a sign and a text icon, and
 * item.t2 as its type. The original's data path is then copied to the new row's path, and all
 * pages refresh.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.FileUtils
import com.tugoubutu.liulanqi.R

class CopyExtend(val extend: FvExtend, val item:ListItem):(String) -> Unit {

    override fun invoke(it: String) {
        if (it.trim().isEmpty()) {
            DiaUtils.showMessage(App.getString2(R.string.标题不可为空))
            return
        }
        val id = item.id // 原始扩展
        val ex2 = KuoZhanSql()
        ex2.name = it

        ex2.sign = DimenUtils.getMD5(" q"+ex2.name + System.currentTimeMillis())

        val name2 = ex2.name
        // The trimmed title is not empty, so the name has at least one character and substring(0,
        // 1) cannot fail; the title "Notes" gives "t:N" plus the suffix.
        ex2.img = "t:" + name2.substring(0, 1) + DimenUtils.getTextIconSuffix()

        ex2.azTime = System.currentTimeMillis()
        ex2.type = item.t2
        // Must come before FileUtils.copy, since ex2.id only exists after save().
        ex2.save()
        FileUtils.copy(
            AppData.getExtendPath2(id.toLong()),
            AppData.getExtendPath2(ex2.id)
        )
        extend.refreshAllPages()
    }

}
