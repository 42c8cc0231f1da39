/*
 * Exception for Jian code parsing errors, also exposing its message as msg.
 */
package cn.obsavan.apps.extend.kr.editor.jian

class JianCodeParserException(msg: String) : Exception(msg) {
    val msg: String = msg
}
