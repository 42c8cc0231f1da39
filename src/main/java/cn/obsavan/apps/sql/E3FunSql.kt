package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/**
 * An entry of the E3 function help: a group (type 0) or a function (type 1) of group cid.
 * pars and rt are Gson JSON of the parameters (List<OItem>) and the return type (OItem).
 */
class E3FunSql() : LitePalSupport() {
    var id = 0L
    var cid = 0L
    var name = ""
    var type = 0
    var info = ""
    var pars = ""
    var rt = ""

    constructor(cid: Long, name: String, type: Int) : this() {
        this.cid = cid
        this.name = name
        this.type = type
    }
}
