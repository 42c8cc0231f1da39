/*
 * A variable-declaration node that renders as "变量 name", then ":type" if a type is set, then " =
 * value" if a value is set. For example, name x, type T and value 1 print as "变量 x:T = 1".
 */
package cn.nr19.jian.token

class NVarNode(token: Token? =null) : Node() {
    var name:String = ""


    var type:ParTypeNode? = null


    var value:Node?=null

    override fun nodeType(): ENode {
        return ENode.nvar
    }

    override fun toString(): String {
        val sb=StringBuilder("变量 ")
        sb.append(name)
        if(type!=null){
            sb.append(":")
            sb.append(type)
        }

        if(value!=null){
            sb.append(" = ")
            sb.append(value)
        }
        return sb.toString()
    }

    /**
     * The token is optional, and position stays 0 when none is given.
     */
    init{
        if(token!=null)
        setStartToken(token)
    }
}
