/*
 * ParserException subtype that needs a non-null message, with a position that defaults to 0.
 */
package cn.nr19.jian.exception

class E2ParserException(message : String, positiion : Int = 0) : ParserException(message,positiion) {
    companion object
}
