/*
 * Loop node with a left expression, an optional right bound and an optional J2Node body, taking
 * its position from the left node. Both printers emit 循环(left .. right){body}, using .< instead of
 * .. when dao is true. toStr prefixes tabStr and renders the body one level deeper.
 */
package cn.nr19.jian.token

/**
 * for 循环节点
 * 可以不存在  right
 **/
class ForNode : Node {

    var left: Node? = null
    var right: Node? = null
    var stat: J2Node? = null
    var dao = false

    constructor(l: Node,j2: J2Node? = null){
        this.left = l
        this.stat = j2
        this.position = l.position
    }

    constructor(l: Node,right: Node,j2: J2Node? = null){
        this.left = l
        this.right = right
        this.stat = j2
        this.position = l.position
    }


    override fun nodeType(): ENode {
        return ENode.nfor
    }

    override fun toString(): String {
        val codes = StringBuilder()
            .append("循环(")
            .append(left)
        //如果右有值则带 .. 或 .< 符号
        if (right != null){
            codes.append( if (dao) " .< " else " .. ").append(right)
        }
        codes.append("){")
            .append(stat ?: "")
            .append("}")
        return codes.toString()
    }

    override fun toStr(level: Int, tabStr: String): String {
        val codes = StringBuilder()
            .append(tabStr)
            .append("循环(")
            .append(left)
        //如果右有值则带 .. 或 .< 符号
        if (right != null && right.toString().isNotEmpty()) {
            codes.append(if (dao) " .< " else " .. ").append(right)
        }
        codes.append("){\n")
        if (stat != null){
            // The body gets level + 1 so its statements indent one step further, while the closing
            // brace keeps the loop's own tabStr.
            codes.append(stat!!.toStr(level + 1))
        }
        codes.append(tabStr)
        codes.append("}")

        return codes.toString()
    }
}
