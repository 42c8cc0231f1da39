/*
 * Pairs a value v with an array of child items, chile, that is created on the first add. It writes
 * them as a slash-wrapped quoted v followed by the array text.
 */
package cn.obsavan.apps.extend.eon.eonobj
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject

import cn.obsavan.apps.extend.eon.eonobj.EonValue

class ForVarObj : EonValue {
    var chile: EONArray? = null
    var v: Any? = null

    fun add(item: Any) {
        if (chile == null) {
            chile = EONArray()
        }
        chile!!.put(item)
    }

    override fun toString(): String {
        // Yields an empty string until v is set and add has run at least once, since chile stays
        // null before the first add.
        return if (v != null && chile != null) {
            "/${EONObject.quote(v ?: EonE3())}/$chile"
        } else {
            ""
        }
    }
}
