/*
 * Holds a string and writes it as a double-quoted literal, with escapeJson applied to the content.
 */
package cn.obsavan.apps.extend.eon.eonobj

import cn.obsavan.toolutils.escapeJson

import cn.obsavan.apps.extend.eon.eonobj.EonValue

class EonText(var value: String = ""):EonValue {
    override fun toString(): String {
        return "\"${escapeJson(value)}\""
    }
}
