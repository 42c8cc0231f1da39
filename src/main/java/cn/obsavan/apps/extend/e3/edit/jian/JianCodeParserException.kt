/*
 * Exception whose message string is kept both in msg and as its own message.
 */
package cn.obsavan.apps.extend.e3.edit.jian

class JianCodeParserException(val msg:String) : Exception(msg){
}
