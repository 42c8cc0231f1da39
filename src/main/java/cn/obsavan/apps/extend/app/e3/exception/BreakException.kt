/*
 * Break signal carrying a value; as a ReturnException subtype, handlers catching ReturnException
 * also catch it.
 */
package cn.obsavan.apps.extend.app.e3.exception

class BreakException(any: Any) : ReturnException(any)
