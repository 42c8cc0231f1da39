/*
 * Represents an event handler made of an optional target node, a name, formal parameters, an
 * optional result type and a body block, printed in an indented or a single-line form.
 */
package cn.nr19.jian.token

class NEventNode: Node {

    var target: Node? = null
    var type: ParTypeNode? = null
    var name = ""
    var pars = ArrayList<ParNode>()
    var j2: J2Node? = null

    constructor() : super() {

    }


    override fun nodeType(): ENode = ENode.nevent

    /**
     * Copies each parameter name into the body's vars so the block prints them as its header; the
     * list is changed in place, so each call appends the names again, and a missing body returns
     * null.
     */
    fun par2J2(): J2Node? {
        if (j2 != null) {
            for (x in pars) j2!!.vars.add(x.name)
            return j2
        }
        return j2
    }

    override fun toStr(level: Int,tabStr: String): String {
        val build = StringBuilder("事件 ")
        build.append(tabStr)
        target?.also {
            build.append(it)
            build.append(".")
        }
        build.append(name)
        build.append("(")
        // The trailing comma is removed only when parameters exist, so an event with no parameters
        // prints ().
        if (pars.size > 0) {
            for (x in pars) {
                build.append(x)
                build.append(",")
            }
            build.deleteCharAt(build.length - 1)
        }
        build.append(")")
        type?.also {
            build.append(":")
            build.append(it)
        }
        build.append("{")
        build.append("\n")
        build.append(j2?.toStr(level+1))
        build.append(tabStr)
        build.append("}")
        return build.toString()
    }

    override fun toString(): String {
        val build = StringBuilder("事件 ")
        target?.also {
            build.append(it)
            build.append(".")
        }
        build.append(name)
        build.append("(")
        if (pars.size > 0) {
            for (x in pars) {
                build.append(x)
                build.append(",")
            }
            build.deleteCharAt(build.length - 1)
        }
        build.append(")")
        type?.also {
            build.append(":")
            build.append(it)
        }
        build.append("{")
        build.append(j2)
        build.append("}")
        return build.toString()
    }
}
