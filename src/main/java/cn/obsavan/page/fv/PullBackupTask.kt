/*
 * Downloads the remote backup into the temp directory under the backup file's own name, then lets
 * PullBackupResult import it.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.conf.BookmarkRule
import cn.obsavan.apps.data.AppData
import cn.obsavan.utils.StringUtils
import cn.obsavan.utils.WebDAVFactory

internal class PullBackupTask(private val rule: BookmarkRule, private val factory: WebDAVFactory) : () -> Unit {
    override fun invoke() {
        // "dir/a.mbak" gives "a.mbak"; when afterLast returns null, the whole backupPath is used.
        val fileName = StringUtils.afterLast(rule.backupPath, "/") ?: rule.backupPath
        val path = AppData.getTempPath(fileName)

        factory.downloadFile(path, PullBackupResult(path))
    }
}
