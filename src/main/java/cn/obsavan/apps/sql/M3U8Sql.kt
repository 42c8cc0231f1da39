package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/** Working data of an m3u8 download task (DownloadSql taskId): its segment folder tmpPath. */
class M3U8Sql : LitePalSupport() {
    var id = 0L
    var taskId = 0L
    var fileName = ""
    var tmpPath = ""
    var state = 0
}
