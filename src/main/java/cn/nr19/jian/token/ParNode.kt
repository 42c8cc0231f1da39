/*
 * A parameter node holding a name and an optional type, printed as "name" or "name:type". For
 * example, x with type T gives "x:T".
 */
package cn.nr19.jian.token

class ParNode : Node {
    var name = ""

    var type:ParTypeNode? = null

    override fun nodeType(): ENode {
        return ENode.par
    }

    override fun toString(): String {
        val s=StringBuilder()
        s.append(name)
        if(type!=null)s.append(":$type")
        return s.toString()
    }

    constructor(){
        name = ""
    }

    constructor(name:String,type: ParTypeNode?){
        this.name = name
        this.type = type
    }

    /**
     * The name is taken from the token text, and the position from the token. The two other
     * constructors leave position at 0.
     */
    constructor(token: Token, type: ParTypeNode? = null){
        name = token.text
        setStartToken(token)
        this.type = type
    }
}
