/*
 * Packs the local data into a backup zip, uploads it with PushBackupResult as the callback, then
 * deletes the local zip.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.BackupsFactory
import cn.obsavan.utils.WebDAVFactory
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.tugoubutu.liulanqi.R
import java.io.File

internal class PushBackupWork(private val factory: WebDAVFactory) : () -> Unit {
    override fun invoke() {
        PageMg.showLoading()
        val backupPath = BackupsFactory().packBackupZip()
        // When packing fails, the loading indicator shown above is hidden here, because
        // PushBackupResult never runs.
        if (backupPath == null) {
            PageMg.hideLoading()
            DiaUtils.toast(StringUtils.getString(R.string.创建备份失败))
            return
        }
        val file = File(backupPath)
        factory.uploadFile(file, PushBackupResult)
        FileUtils.delete(backupPath)
    }
}
