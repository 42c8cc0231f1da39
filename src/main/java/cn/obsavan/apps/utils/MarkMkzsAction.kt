/*
 * Deferred call that passes the extension ids and the share flag to ExtendUtils.shareExtensions.
 */
package cn.obsavan.apps.utils

internal class MarkMkzsAction(
    private val ls: List<Long>,
    private val isShare: Boolean
) : () -> Unit {
    override fun invoke() {
        ExtendUtils.shareExtensions(ls,isShare)
    }
}
