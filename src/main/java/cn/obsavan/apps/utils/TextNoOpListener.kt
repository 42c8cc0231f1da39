/*
 * Shared listener that ignores the index, for dialogs where the choice needs no handling.
 */
package cn.obsavan.apps.utils

/** 无操作回调。 */
object TextNoOpListener : (Int) -> Unit {
    override fun invoke(value: Int) {
    }
}
