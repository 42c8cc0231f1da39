package cn.obsavan.apps.extend.eon.eonobj

import grammar.EonValue

class ForVarObj : EonValue {
    var chile: EONArray? = null
    var v: Any? = null

    /**
     * The array is created on the first add.
     */
    fun add(item: Any) {
        if (chile == null) {
            chile = EONArray()
        }
        chile!!.put(item)
    }

    override fun toString(): String {
        // Writes an empty string unless both v and chile are set.
        return if (v != null && chile != null) {
            "/${EONObj.stringify(v ?: EonE3())}/$chile"
        } else {
            ""
        }
    }
}
