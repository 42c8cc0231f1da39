/*
 * Base exception pairing a message with a mutable source position, and create takes that position
 * from a Node.
 */
package cn.nr19.jian.exception

import cn.nr19.jian.token.Node

open class ParserException(message: String?, pos : Int) : Exception(message) {

    companion object {
        fun create(msg : String,node : Node) : ParserException {
            return ParserException(msg,node.position)
        }
    }

    var position : Int = pos;

}
