/*
 * Holds object text and writes it in braces, adding them only when it does not already start with
 * {. For example, a:1 becomes {a:1}.
 */
package cn.obsavan.apps.extend.eon.eonobj

import cn.obsavan.apps.extend.eon.eonobj.EonValue

class EonStrObj(var value: String = ""):EonValue {
    override fun toString(): String {
        return if ((value.startsWith("{"))) {
            value
        } else {
            "{$value}"
        }
    }
}
