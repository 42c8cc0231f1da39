/*
 * A type-reference node. It prints its name, followed by the fans strings in angle brackets when
 * there are any.
 */
package cn.nr19.jian.token

class ParTypeNode : Node {
    var name = ""
    var fans = arrayListOf<String>()
    var classData: LeiNode?=null
    var clazz:Class<out Any>? = null

    override fun nodeType(): ENode {
        return ENode.partype
    }

    override fun toString(): String {
        val s=StringBuilder()
        s.append(name)
        // For name L and fans [A,B], the loop builds "L<A,B," and then the last comma is replaced
        // by ">", giving "L<A,B>". With no fans, only the name is printed.
        if(fans.size>0){
            s.append("<")
            fans.forEach {
                s.append(it)
                s.append(",")
            }
            s.deleteCharAt(s.length-1)
            s.append(">")
        }
        return s.toString()
    }

    constructor(name:String){
        this.name = name
    }

    /**
     * The position comes from the token, while the string constructor leaves it at 0.
     */
    constructor(token: Token){
        setStartToken(token)
        name = token.text
    }
}
