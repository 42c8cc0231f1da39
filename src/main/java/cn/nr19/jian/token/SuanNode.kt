/*
 * A binary-operation node that holds left and right operands, the operator text in ysf, and its
 * token type. Its position is taken from the left operand, and it prints the three parts with no
 * spaces, so a, "+" and 1 give "a+1".
 */
package cn.nr19.jian.token

class SuanNode : Node {

    var left: Node?=null

    var right: Node?=null

    var ysf:String = ""

    var ysfTokenType: EToken =EToken.ysf2

    override fun nodeType(): ENode {
        return ENode.suan
    }

    override fun toString(): String {
        // A null operand prints as "null", because toString on a nullable value returns that text.
        return "${left.toString()}${ysf}${right.toString()}"
    }

    constructor(l: Node,r: Node,ysfType: EToken,ysf:String){
        this.left = l
        // Since l is non-null, this block always runs and copies l's position.
        left?.run{
            this@SuanNode.position = this.position
        }
        this.right = r
        this.ysfTokenType = ysfType
        this.ysf = ysf
    }

    /**
     * Both the operator text and its token type are read from the token itself.
     */
    constructor(l: Node,r: Node,ysf: Token){
        this.left = l
        left?.run{
            this@SuanNode.position = this.position
        }
        this.right = r
        this.ysfTokenType = ysf.type
        this.ysf = ysf.text
    }

    /**
     * The empty constructor leaves both operands null, ysf empty, ysfTokenType at ysf2 and
     * position at 0.
     */
    constructor()
}
