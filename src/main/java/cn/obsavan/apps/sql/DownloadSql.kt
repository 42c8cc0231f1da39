package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/**
 * One download task, found again by downloadUrl and name; the file is dir + name. state is the
 * task state (5 paused, 8 done, ...); cur/total are bytes, or segments for an m3u8 download.
 */
class DownloadSql : LitePalSupport() {
    var id = 0L
    var name = ""
    var dir = ""
    var downloadUrl = ""
    var headers = ""
    var state = 0
    var isM3u8 = false
    var cur = 0L
    var total = 0L
}
