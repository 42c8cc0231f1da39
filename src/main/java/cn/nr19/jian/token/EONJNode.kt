/*
 * Holds one name:value pair of an object literal; the token constructor sets only the name and
 * leaves value null until assigned. toParNode turns the pair into a parameter node, using a string
 * value as the parameter's type name.
 */
package cn.nr19.jian.token

/**
 * EON Json
 * @param value [Node] 当前节点的值
 * @param name [String] 当前json节点的名称
 **/
class EONJNode : Node {

    var name = ""

    var value: Node? = null

    constructor()

    constructor(token: Token){
        this.startToken = token
        this.name = token.text
    }

    constructor(name: String,value: Node){
        this.name = name
        this.value = value
    }

    override fun nodeType(): ENode {
        return ENode.value
    }

    /**
     * aaa:字符串 根据节点信息生成参数节点
     **/
    fun toParNode(): ParNode {
        val node = ParNode()
        node.name = name
        // Any value that is not a StrNode leaves the parameter type unset, e.g. a:1 gives a
        // parameter named a with no type.
        if (value != null && value is StrNode){
            //字符串节点可以被用来当参数类型
            node.type = ParTypeNode((value as StrNode).value)
        }
        return node
    }

    override fun toString(): String {
        return "${name}:${value}"
    }


}
