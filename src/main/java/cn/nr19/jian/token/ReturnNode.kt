/*
 * A return-statement node with an optional value. It renders differently depending on context:
 * toString gives "返回 1; ", and toStr gives "返回 1\n".
 */
package cn.nr19.jian.token

class ReturnNode : Node {
    var node: Node?=null

    /**
     * With no value, toString prints "返回 ; ".
     */
    constructor()

    constructor(n: Node){
        node = n
    }

    override fun nodeType(): ENode {
        return ENode.RETURN
    }

    override fun toString(): String {
        val sb=StringBuilder("返回 ")
        if(node!=null) {
            sb.append(node)
        }
        sb.append("; ")
        return sb.toString()
    }

    /**
     * The level and tabStr arguments are not used, so no indentation is added and the line ends in
     * a newline instead of "; ".
     */
    override fun toStr(level: Int, tabStr: String): String {
        val sb=StringBuilder("返回 ")
        if(node!=null) {
            sb.append(node)
        }
        sb.append("\n")
        return sb.toString()
    }

}
