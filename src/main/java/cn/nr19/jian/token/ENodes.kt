/*
 * Collects a sequence of child nodes that together form one expression value. toString prints each
 * child followed by a space, so the output ends with a trailing space and is empty when there are
 * no children.
 */
package cn.nr19.jian.token

/**
 * 表达式值 由多个节点组成
 **/
class ENodes: Node {

    /**当前节点表达式的所有值*/
    var datas = ArrayList<Node>()

    constructor(){

    }

    constructor(n: Node){
        datas.add(n)
    }

    constructor(ns: List<Node>){
        datas.addAll(ns)
    }

    fun add(n: Node){
        datas.add(n)
    }

    override fun nodeType(): ENode {
        return ENode.value
    }

    override fun toString(): String {

        val ss = StringBuilder()

        for (item in datas){
            ss.append("${item.toString()} ")
        }

        return ss.toString()
    }
}
