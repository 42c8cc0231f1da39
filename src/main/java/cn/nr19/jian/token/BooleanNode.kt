/*
 * Holds a boolean literal: the text constructor accepts "真" or "true" in any letter case and
 * treats all other text as false, printing back as 真 or 假.
 */
package cn.nr19.jian.token

class BooleanNode: Node {

    var value: Boolean = false

    constructor(v: String){
        value = v == "真" || v.equals("true",true)
    }

    constructor(v: Boolean){
        value = v
    }

    override fun nodeType(): ENode {
        return ENode.boolean
    }

    override fun toString(): String {
        return when (value) {
            true -> "真"
            false -> "假"
        }
    }


}
