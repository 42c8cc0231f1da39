/*
 * Opens the export dialog for one extension, with the file name, the target directory and a check
 * option. ExportFile receives the three values the user confirms.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

class ExportDialog(val item:ListItem) : ()->Unit{

    override fun invoke() {
        // A missing row ends the call silently, with no dialog shown.
        val sql = LitePal.find(KuoZhanSql::class.java, item.id.toLong()) ?: return
        App.apply {
            // File name defaults to the extension name and the directory to AppData.downloadPath.
            DiaUtils.showInputWithCheck(getString2(R.string.导出文件),
            getString2(R.string.文件名),
            getString2(R.string.导出目录),
            sql.name,
            AppData.downloadPath,
            getString2(R.string.确定),
            getString2(R.string.取消),
            "导出data(数据)内容",
            ExportFile(sql))
        }
    }
}
