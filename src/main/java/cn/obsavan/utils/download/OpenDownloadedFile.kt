/*
 * Opens a download's file with FileUtils.openFile, adding a slash only when dir lacks one, so
 * "/sdcard/d" and "a.mp4" give "/sdcard/d/a.mp4".
 */
package cn.obsavan.utils.download

import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.utils.FileUtils
import cn.obsavan.ativitity.ActivityContext

class OpenDownloadedFile(private val sql: DownloadSql) : (ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        val v_path = sql.dir
        var v_sn = sql.name
        if (!v_path.endsWith("/")) {
            v_sn = "/$v_sn"
        }
        FileUtils.openFile(it, v_path + v_sn)
    }
}
