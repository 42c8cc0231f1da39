/*
 * Collects items in insertion order and writes them joined by dots, each item through its own
 * toString.
 */
package cn.obsavan.apps.extend.eon.eonobj

import cn.obsavan.apps.extend.eon.eonobj.EonValue

class GetLeiObj : EonValue {
    var ls = arrayListOf<Any>()
    fun add(any: Any) {
        ls.add(any)
    }

    override fun toString(): String {
        val sb = StringBuilder()
        ls.forEach {
            // The separator is skipped while the builder is still empty. So for the items a and b
            // the output is a.b, but for an empty first item followed by b the output is just b,
            // with no leading dot.
            if (sb.isNotEmpty()) {
                sb.append(".")
            }
            sb.append(it.toString())
        }
        return sb.toString()
    }
}
