/*
 * Represents an array literal as an ordered list of child nodes, built empty, from an existing
 * list, or by lexing and parsing bracketed source text. The text constructor keeps the parsed
 * elements only when the parser returns an array node. add and put both append to the same list,
 * and toString joins the elements with commas inside square brackets.
 */
package cn.nr19.jian.token

import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.parser.Lexer
import cn.nr19.jian.parser.NodeBuilder
import cn.nr19.jian.parser.Parser

/**
 * 数组节点
 * ```
 * [值1,值2,...,值N]
 * ```
 */
class ARRNode : Node {

    val datas = ArrayList<Node>()

    constructor()

    @Throws(ParserException::class, TokenException::class)
    constructor(str: String){
        // Blank or whitespace-only text yields an empty array rather than an error.
        val value = str.trim()
        if (value.isEmpty()){
            return
        }
        //不以[开头或不以]结尾，抛出异常，不应该出现的情况
        if (!value.startsWith("[") || !value.endsWith("]")){
            throw ParserException("无法生成数组对象，并非数组文本 $str", 0)
        }
        val lexer = Lexer()
        val tks = lexer.tokenize(value)
        //拿出解析器来对它进行解析
        val p = Parser()
        p.tokens.addAll(tks)
        // With no tokens an EONNode stands in, which fails the ARRNode check below, so the array
        // stays empty.
        val node = if (tks.isEmpty()){
            EONNode()
        }else{
            p.parseNode(NodeBuilder.build(p), false)
        }
        //如果是数组则存储到datas
        if (node is ARRNode){
            datas.addAll(node.datas)
        }
    }

    constructor(ls: List<Node>){
        datas.addAll(ls)
    }


    fun add(n: Node) {
        datas.add(n)
    }

    override fun nodeType(): ENode {
        return ENode.arr
    }

    fun put(any: Node) {
        datas.add(any)
    }

    override fun toString(): String {
        val s = StringBuilder()

        s.append("[")
        // The first element is written without a leading comma, so two elements print as [a,b] and
        // none as [].
        if (datas.size > 0){
            s.append("${datas[0]}")
            for (i in 1 until datas.size ){
                s.append(",${datas[i]}")
            }
        }
        s.append("]")
        return s.toString()
    }
}
