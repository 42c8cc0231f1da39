/*
 * Exception carrying an optional returnContent value, null by default, for whatever code catches
 * it.
 */
package cn.nr19.jian.exception

class ReturnException(val returnContent : Any? = null) : Exception()
