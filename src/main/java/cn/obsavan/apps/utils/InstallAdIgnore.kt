/*
 * No-op choice handler for dialogs that need no follow-up, such as the empty-field alert.
 */
package cn.obsavan.apps.utils

object InstallAdIgnore : (Int) -> Unit {
    override fun invoke(choice: Int) {
    }
}
