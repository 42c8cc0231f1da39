/*
 * Exception with no message or fields, so only its type tells catchers apart.
 */
package cn.nr19.jian.exception

class BreakException : Exception()
