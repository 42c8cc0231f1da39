/*
 * LitePal row pairing a name and domain with a can flag; the second constructor sets all three at
 * once.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class WeizhiRecoredSql() : LitePalSupport() {
    var id = 0L

    var name = ""
    var domain = ""
    var can = false

    constructor(name: String,domain : String, can : Boolean) : this() {
        this.name = name
        this.domain = domain
        this.can = can
    }
}
