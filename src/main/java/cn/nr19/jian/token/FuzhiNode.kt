/*
 * Assignment node holding a left target, an operator symbol (default "=") and a right value,
 * taking its position from the left side; toString prints the three parts separated by spaces,
 * e.g. a = 1.
 */
package cn.nr19.jian.token

/**赋值节点 left symbol right*/
class FuzhiNode: Node {

    var left: Node? = null
    var symbol: String
    var right: Node? = null

    /**
     * Both sides stay null here, so toString prints null = null until they are set.
     */
    constructor(){
        symbol = "="
    }

    constructor(left: Node,symbol: String,right: Node){
        this.left = left
        this.right = right
        this.symbol = symbol
        this.position = left.position
    }

    override fun nodeType(): ENode {
        return ENode.fuzhi
    }

    override fun toString(): String {
        return "$left $symbol $right"
    }

}
