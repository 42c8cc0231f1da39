package cn.wellalix.page.web

/**
 * A single shared instance whose invoke has no effect.
 */
object PutScriptAction: () -> Unit {
    override fun invoke() {
        // Intentionally does nothing.
    }
}
