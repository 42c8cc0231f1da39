package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/** One user-agent choice: a display name and the UA string, listed by position. */
class UaSql() : LitePalSupport() {
    var id = 0L
    var name = ""
    var value = ""
    var position = 0

    constructor(name: String, value: String) : this() {
        this.name = name
        this.value = value
    }
}
