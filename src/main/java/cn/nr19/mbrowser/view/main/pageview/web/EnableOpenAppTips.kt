/*
 * When run with an activity context, calls the given listener with true and ignores the context.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.obsavan.ativitity.ActivityContext

class EnableOpenAppTips(
    val enableTipsListener: (Boolean) -> Unit
): (ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        enableTipsListener.invoke(true)
    }
}
