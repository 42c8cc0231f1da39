package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/** An extension subscription (订阅集): a source address, listed by position. */
class ExtendRss : LitePalSupport() {
    var id = 0L
    var name = ""
    var url = ""
    var position = 0
}
