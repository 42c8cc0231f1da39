/*
 * A Node for an inline function: a list of parameter nodes plus an optional J2Node statement
 * block. toStr prints "(a,b){", then the block one level deeper, then a closing brace. toHtmlStr
 * shows only the parameters, with "..." standing in for a set block. toEex stores pars as an ARR
 * and writes stat only when it is set.
 */
package cn.obsavan.extend.studio.coder.editor.token

import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParNode

/**
 * 【事件】子 实现
 */
class JianChildFun : Node {

    constructor()

    constructor(stat: J2Node) {
        this.stat = stat
    }

    var pars : ArrayList<ParNode> = ArrayList()
    var stat : J2Node? = null

    override fun nodeType(): ENode {
        return ENode.value
    }

    override fun toEex(obj: EON) {

        val arr = ARR()
        pars.forEach {
            arr.add(it.toEx())
        }

        obj["pars"] = arr

        if(stat != null)
        obj["stat"] = stat!!.toEx()

    }

    override fun toStr(level: Int, tabStr: String): String {
        val s = StringBuilder()
        s.append(tabStr)
        s.append("(")
        pars.forEach {
            s.append(it.toStr(0))
            s.append(",")
        }
        // Drops the trailing comma left by the loop; with no parameters nothing is removed, which
        // gives "()".
        if(s.endsWith(",")){
            s.deleteCharAt(s.length-1)
        }
        s.append(")")
        s.append("{\n")
        s.append(stat?.toStr(level+1) ?: "")
        s.append(tabStr)
        s.append("}")

        return s.toString()
    }

    override fun toHtmlStr(): String {
        val s = StringBuilder()
        s.append("(")

        pars.forEach {
            s.append(it.toHtmlStr())
            s.append(",")
        }
        if(s.endsWith(",")){
            s.deleteCharAt(s.length -1)
        }

        s.append("){ ${if(stat != null) "..." else " "} }")

        return s.toString()
    }

    override fun gErrotTips(): String? {
        return null
    }
}
