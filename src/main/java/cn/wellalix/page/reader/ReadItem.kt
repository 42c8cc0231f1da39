/*
 * Serializable reader request data in which text fields default to empty and the lists start
 * empty, so only host and net may be null.
 */
package cn.wellalix.page.reader

import cn.obsavan.extend.item.NetItem
import cn.nr19.jian.utils.OItem
import java.io.Serializable

class ReadItem : Serializable {
    var name = ""
    var url = ""
    var head = ""
    var body = ""
    var host: String? = null
    var net: NetItem? = null
    var hostVars: MutableList<OItem> = mutableListOf()
    var inVars: MutableList<OItem> = mutableListOf()
}
