package cn.obsavan.apps.extend.eon.eonobj

import grammar.EonValue

class EonKey(var value: String = ""):EonValue {
    override fun toString(): String {
        // Written raw, with no quoting or escaping.
        return value
    }
}
