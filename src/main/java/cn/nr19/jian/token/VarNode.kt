/*
 * A reference to a named variable with an optional type. It prints as just its name, and its
 * position comes from startPosition, which defaults to 0.
 */
package cn.nr19.jian.token

/**
 * 代表一个对象，这是一个语法树最终层级节点
 */
class VarNode(name:String,startPosition:Int = 0) : Node() {
    var name = name

    override fun nodeType(): ENode {
        return ENode.gvar
    }

    override fun toString(): String {
        return name
    }

    var type:ParTypeNode? = null

    /**
     * The primary constructor's init block first sets position to 0, and then setStartToken
     * overwrites it with token.pos.
     */
    constructor(token: Token):this(token.text){
        setStartToken(token)
    }

    init {
        position = startPosition
    }
}
