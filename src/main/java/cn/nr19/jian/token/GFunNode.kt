/*
 * Holds a call-like node made of a name, an optional ParTypeNode and a list of argument nodes, and
 * renders them back as source text.
 */
package cn.nr19.jian.token

class GFunNode: Node {

    var type: ParTypeNode? = null
    var name = ""
    var pars: ArrayList<Node> = ArrayList()

    constructor()

    constructor(name: String, token: Token) : super() {
        this.name = name
        setStartToken(token)
    }

    override fun nodeType(): ENode = ENode.gfun

    /**
     * The result is the name, then ":type" if a type is set, then the arguments in parentheses
     * with the trailing comma dropped, so f with arguments a,b gives f(a,b) and with no arguments
     * gives f().
     */
    override fun toString(): String {
        this.run {
            val build = StringBuilder()
            build.append(name)
            type?.also {
                build.append(":")
                build.append(it)
            }
            build.append("(")
            for (x in pars){
                build.append(x)
                build.append(",")
            }
            if (build.endsWith(",")) build.deleteCharAt(build.length-1)
            build.append(")")
            return build.toString()
        }
    }
}
