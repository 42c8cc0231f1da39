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
            val code = try { WebDAVUtils.download(path) } catch (e: Exception) { -1 }
            PageMg.hideLoading()
            if (code in 200..299) BackupsFactory().importBackup(path) else DiaUtils.showResult("下载失败 $code", false)
        }
    }
}
