/*
 * Moves an extracted extension from its temporary directory into place, then passes the record on.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.utils.AssetUtils

class InstallFinished(
    private val tmpDir: String,
    private val callback: (KuoZhanSql) -> Unit
) : (KuoZhanSql?, Boolean) -> Unit {
    override fun invoke(sql: KuoZhanSql?, overwrite: Boolean) {
        try {
            // With a null record nothing is moved and the callback is skipped, yet the temp
            // directory is still removed.
            if (sql != null) {
                // 正常安装流程
                ExtendUtils.moveExtensionFiles(sql, tmpDir, overwrite, false)
                callback(sql)
            }
        } catch (e: Exception) {
            // Exceptions still propagate after the finally block deletes the directory.
            throw e
        } finally {
            // 安全清理：无论成功失败都删除临时目录
            AssetUtils.deleteDir(tmpDir)
        }
    }
}
