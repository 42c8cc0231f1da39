package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/**
 * One visited page; time is the last visit in ms. type uses the Bookmark codes (2 a plain URL).
 * The id is an Int, as the history lists keep it in their Int item ids.
 */
class HistorySql : LitePalSupport() {
    var id = 0
    var name = ""
    var url = ""
    var img = ""
    var type = 0
    var time = 0L
}
