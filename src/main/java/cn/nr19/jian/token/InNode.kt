/*
 * Holds the path of an inherit statement and prints it as 继承 followed by that path.
 */
package cn.nr19.jian.token

class InNode: Node {

    var path = ""

    constructor() : super() {
        path = ""
    }

    override fun toString(): String = "继承 " + path

    constructor(token: Token, text: String) : super() {
        path = ""
        setStartToken(token)
        this.path = text
    }

    constructor(s: String) : super() {
        path = s
    }

    override fun nodeType(): ENode = ENode.nin
}
