package app.eex.value

/**
 * The script's null ("空"/null). A member read on it gives the same NullValue back.
 */
class NullValue {
    override fun toString(): String = "null"
}
