package app.eex.value

/**
 * A value with the name it is bound to: a loop variable ("it" or the name the loop gives), a
 * parameter passed to a block, or a key and value from an object literal.
 */
class NamedValue(var name: String, var value: Any?)
