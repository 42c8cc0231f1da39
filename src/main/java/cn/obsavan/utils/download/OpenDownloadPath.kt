/*
 * Opens a finished download's location through Mg.load for choice 0: m3u8 output under
 * AppData.M3u8Dir, or otherwise dir and name joined by one slash.
 */
package cn.obsavan.utils.download

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.DownloadSql

class OpenDownloadPath(private val sql: DownloadSql) : (Int) -> Unit {
    override fun invoke(i: Int) {
        if (i == 0) {
            if (sql.isM3u8) {
                Mg.load(AppData.M3u8Dir + sql.name)
            } else {
                Mg.load(if (sql.dir.endsWith("/")) sql.dir + sql.name else sql.dir + "/" + sql.name)
            }
        }
    }
}
