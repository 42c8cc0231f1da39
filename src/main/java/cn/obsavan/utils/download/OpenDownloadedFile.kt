package cn.obsavan.utils.download

import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.utils.FileUtils
import base.BaseActivity

class OpenDownloadedFile(private val sql: DownloadSql) : (BaseActivity) -> Unit {
    override fun invoke(it: BaseActivity) {
        val v_path = sql.dir
        var v_sn = sql.name
        // A separator is added only when dir lacks one, e.g. "/sd/Download" + "a.mp4" gives
        // "/sd/Download/a.mp4".
        if (!v_path.endsWith("/")) {
            v_sn = "/$v_sn"
        }
        FileUtils.openFile(it, v_path + v_sn)
    }
}
