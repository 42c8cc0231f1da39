package cn.obsavan.apps.extend.eon.eonobj

import grammar.EonValue

class EonK2V(var name: String = "", var value: Any? = null):EonValue {
    override fun toString(): String {
        // A null value is written as an empty string after the colon.
        return "$name:${EONObj.stringify(value ?: "")}"
    }
}
