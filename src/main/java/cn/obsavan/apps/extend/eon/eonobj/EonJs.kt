/*
 * Wraps a string in <js>…</js> tags, the content passed through escapeDelimiter with the opening
 * tag as delimiter.
 */
package cn.obsavan.apps.extend.eon.eonobj

import cn.obsavan.toolutils.escapeDelimiter

import cn.obsavan.apps.extend.eon.eonobj.EonValue

class EonJs(var value: String = ""):EonValue {
    override fun toString(): String {
        return "<js>${escapeDelimiter(value, "<js>")}</js>"
    }
}
