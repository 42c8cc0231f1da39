package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/**
 * One ad-filter rule file, stored under AppData.adBlockPath by name. size is its rule count, -1
 * while it is still to be read or fetched, -2 when it could not be; upurl is where it updates from.
 */
class AdSql : LitePalSupport() {
    var id = 0L
    var name = ""
    var sign = ""
    var upurl = ""
    var size = 0
    var stop = false
    var uptime = 0L
}
