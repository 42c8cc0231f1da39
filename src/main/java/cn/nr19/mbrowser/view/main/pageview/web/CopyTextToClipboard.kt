/*
 * Copies the given text to the clipboard through DimenUtils when run with an activity context.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.utils.DimenUtils

class CopyTextToClipboard(
    val text: String
): (ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        DimenUtils.copyToClipboard(it, text)
    }
}
