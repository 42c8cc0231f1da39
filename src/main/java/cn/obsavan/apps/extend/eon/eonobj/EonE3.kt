/*
 * Holds a string value and writes it single-quoted, the content passed through escapeDelimiter
 * with the quote as delimiter.
 */
package cn.obsavan.apps.extend.eon.eonobj

import cn.obsavan.toolutils.escapeDelimiter

import cn.obsavan.apps.extend.eon.eonobj.EonValue

class EonE3(var value: String = ""):EonValue {
    override fun toString(): String {
        return "'${escapeDelimiter(value, "'")}'"
    }
}
