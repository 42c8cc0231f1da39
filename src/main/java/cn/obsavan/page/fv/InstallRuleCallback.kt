/*
 * Completion callback for a network install, which reloads the page rules whatever the success
 * flag is.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

internal class InstallRuleCallback(private val page: AdFilterPage) : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
        page.reloadRules()
    }
}
