/*
 * Runs on a work thread behind a loading indicator. It downloads the cloud backup to a temp file
 * and imports it, or shows the download error.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.BackupsFactory
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.WebDAVUtils

/** BackupView's 从云端恢复: downloads the backup from the WebDAV server and imports it. */
object CloudRestoreAction : () -> Unit {
    override fun invoke() {
        App.runAsync {
            PageMg.showLoading()
            val path = AppData.getTempPath("beifen.mbak")
            val err = try { WebDAVUtils.download(path); null } catch (e: Exception) { "下载失败 $e" }
            PageMg.hideLoading()
            // The import runs only after a download that threw nothing.
            if (err == null) BackupsFactory().importBackup(path) else DiaUtils.showResult(err, false)
        }
    }
}
