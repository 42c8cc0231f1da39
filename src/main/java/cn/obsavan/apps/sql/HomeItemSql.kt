package cn.obsavan.apps.sql

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

/**
 * One tile of the home page, listed by position. img is an image address or a text icon
 * "t:文字#颜色"; type and value say how url opens (the same codes as Bookmark).
 */
class HomeItemSql() : LitePalSupport() {
    var id = 0L
    var name = ""
    var url = ""
    var img = ""
    var type = 0
    var value = ""
    var position = 0

    constructor(name: String, url: String, img: String) : this() {
        this.name = name
        this.url = url
        this.img = img
    }

    /** Readies a new tile to be appended: it goes after the tiles stored so far. */
    fun add(): HomeItemSql {
        position = LitePal.count(HomeItemSql::class.java)
        return this
    }
}
