/*
 * Serializable data holder with no behaviour. It holds naming strings, version numbers and flags,
 * along with lists of QmouItem, untyped and OItem values, all starting empty or zero.
 */
package cn.obsavan.apps.extend.qm2

import cn.nr19.jian.utils.OItem
import java.io.Serializable

class QItem : Serializable {
    var sname: String = ""
    var sqlId: Int = 0
    var sign: String = ""
    var name: String = ""
    var info: String? = null
    var icon: String? = null
    var version: Int = 0
    var coreVersion: Int = 0
    var mous: List<QmouItem> = ArrayList()
    var vars: List<Any> = ArrayList()
    var ins: List<OItem> = ArrayList()
    var baseUrl: Boolean = false
    var inq: String = ""
    var ine: String = ""
}
