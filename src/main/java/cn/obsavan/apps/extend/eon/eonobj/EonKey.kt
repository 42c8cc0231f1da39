/*
 * Holds a bare key string that toString returns unchanged, with no quoting or escaping.
 */
package cn.obsavan.apps.extend.eon.eonobj

import cn.obsavan.apps.extend.eon.eonobj.EonValue

class EonKey(var value: String = ""):EonValue {
    override fun toString(): String {
        return value
    }
}
