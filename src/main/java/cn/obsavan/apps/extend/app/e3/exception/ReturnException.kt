/*
 * Exception used to carry a value out of a call; base of the break and continue signals.
 */
package cn.obsavan.apps.extend.app.e3.exception

open class ReturnException(val any: Any): Exception()
