/*
 * Serializable data holder with no behaviour. It holds a sign, a type, an attr, an optional host
 * and or/ors pair, and lists of OItem and OItems.
 */
package cn.obsavan.apps.extend.qm2

import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.item.OItems
import java.io.Serializable

class QmouItem : Serializable {
    var sign: String = ""
    var type = 0
    var attr:String = ""
    var host:OItem? = null
    var or:String? = null
    var ors:List<OItem>? = null
    var vars: List<OItem> = ArrayList()
    var ins: List<OItems> = ArrayList()
}
