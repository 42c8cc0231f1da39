/*
 * A bare symbol node that reports ENode.value and prints its text exactly as stored.
 */
package cn.nr19.jian.token

class SymbolNode : Node {
    var value = ""

    override fun nodeType(): ENode {
        return ENode.value
    }

    override fun toString(): String {
        return "$value"
    }

    constructor()

    constructor(t:String){
        value = t
    }
}
