/*
 * A function-definition node that holds a name, a parameter list, an optional return type and a
 * body in j2. Both renderers print the keyword 功能, then the name, the comma-joined parameters in
 * parentheses, an optional ":type", and the body in braces.
 */
package cn.nr19.jian.token

class NFunNode : Node {
    var j2: J2Node?=null

    var type:ParTypeNode? = null

    var name = ""

    var pars = arrayListOf<ParNode>()

    override fun nodeType(): ENode {
        return ENode.nfun
    }

    constructor(){

    }

    constructor(token:Token):this(){
        setStartToken(token)
    }

    override fun toString():String{
        val s=StringBuilder("功能 ")
        s.append(name)
        s.append("(")
        // The loop appends "a," and then "b,", and the last character is deleted, giving "a,b".
        // The guard skips the deletion for an empty list, so that case yields "()".
        if(pars.size>0) {
            pars.forEach {
                s.append(it)
                s.append(",")
            }
            s.deleteCharAt(s.length - 1)
        }
        s.append(")")
        if(type!=null)s.append(":$type")
        s.append("{")
        // When j2 is null, StringBuilder.append(Any?) writes the text "null" here.
        s.append(j2)
        s.append("}")

        return s.toString()
    }

    /**
     * The body is rendered one level deeper through j2.toStr(level+1), on its own line after "{".
     * The closing brace is prefixed with tabStr, while tabStr is placed after the keyword rather
     * than before it.
     */
    override fun toStr(level: Int, tabStr: String): String {
        val s=StringBuilder("功能 ")
        s.append(tabStr)
        s.append("${name}")
        s.append("(")
        if(pars.size>0) {
            pars.forEach {
                s.append(it)
                s.append(",")
            }
            s.deleteCharAt(s.length - 1)
        }
        s.append(")")

        if(type!=null)s.append(":$type")
        s.append("{").append("\n")
        s.append(j2?.toStr(level+1)).append(tabStr).append("}")

        return s.toString()
    }
}
