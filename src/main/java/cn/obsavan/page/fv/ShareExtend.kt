/*
 * Packs an extension into name.mkz and hands the file to the system share sheet from the current
 * activity. A missing row or a thrown exception is reported in a message instead.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.utils.DimenUtils
import org.litepal.LitePal

class ShareExtend(val item:ListItem): (Int) -> Unit {

    override fun invoke(it: Int) {
        val id = item.id.toLong()
        // Choice 0 sets delEmpty, which is passed as the packing flag; any other choice packs with
        // it false.
        val delEmpty = it == 0
        try {
            val ex = LitePal.find(KuoZhanSql::class.java, id)
            if (ex == null) {
                DiaUtils.showMessage("分享失败，扩展或已被卸载")
            } else {
                val file = ExtendUtils.packExtension(ex, ex.name + ".mkz", null, delEmpty)
                if (file.exists()) DimenUtils.shareFile(App.getCurrentActivity(), file, "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DiaUtils.showMessage("生成分享文件失败 $e")
        }
    }

}
