/*
 * Holds a name-value pair written as name:value, the value quoted by EONObject.quote and a null
 * value quoted as an empty string.
 */
package cn.obsavan.apps.extend.eon.eonobj
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject

import cn.obsavan.apps.extend.eon.eonobj.EonValue

class EonK2V(var name: String = "", var value: Any? = null):EonValue {
    override fun toString(): String {
        return "$name:${EONObject.quote(value ?: "")}"
    }
}
