/*
 * ParserException subtype whose message may be null, with a position that defaults to 0.
 */
package cn.nr19.jian.exception

class JSParserException(message: String?, positiion : Int = 0) : ParserException(message,positiion) {
    companion object
}
