/*
 * State callback with no effect; the enabled flag is accepted and ignored.
 */
package cn.obsavan.apps.utils

internal object ReEnableStateNoop : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
    }
}
