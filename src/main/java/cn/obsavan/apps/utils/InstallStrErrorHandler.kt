/*
 * Handler for the install-failure dialog; any button index it receives is ignored.
 */
package cn.obsavan.apps.utils

internal object InstallStrErrorHandler : (Int) -> Unit {
    override fun invoke(e: Int) {
    }
}
