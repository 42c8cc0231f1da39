/*
 * Continue signal carrying a value; as a ReturnException subtype, handlers catching
 * ReturnException also catch it.
 */
package cn.obsavan.apps.extend.app.e3.exception

class ContinueException(any: Any) : ReturnException(any)
