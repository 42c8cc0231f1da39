/*
 * Runs on a work thread behind a loading indicator. It packs a backup zip and uploads it, then
 * deletes the local zip and reports the result.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.BackupsFactory
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.WebDAVUtils
import com.blankj.utilcode.util.FileUtils
import com.tugoubutu.liulanqi.R
import java.io.File

/** BackupView's 备份到云端: packs a backup and uploads it to the WebDAV server. */
object CloudBackupAction : () -> Unit {
    override fun invoke() {
        App.runAsync {
            PageMg.showLoading()
            val backupPath = BackupsFactory().packBackupZip()
            if (backupPath == null) {
                PageMg.hideLoading()
                DiaUtils.toast(App.getString2(R.string.创建备份失败))
                return@runAsync
            }
            // Any upload exception becomes the shown message. A null err means success.
            val err = try { WebDAVUtils.upload(File(backupPath)); null } catch (e: Exception) { "上传失败 $e" }
            // The zip is deleted whether or not the upload worked.
            FileUtils.delete(backupPath)
            PageMg.hideLoading()
            DiaUtils.showResult(err, err == null)
        }
    }
}
