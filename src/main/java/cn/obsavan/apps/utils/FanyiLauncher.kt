/*
 * Shows the given FanyiDialog on the activity's fragment manager under the tag "fanyi".
 */
package cn.obsavan.apps.utils

import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.ativitity.ActivityContext

class FanyiLauncher(
    private val fn:FanyiDialog
):(ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        fn.show(it.supportFragmentManager,"fanyi")
    }
}
