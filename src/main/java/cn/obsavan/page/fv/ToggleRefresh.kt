/*
 * Update callback that reloads the page rules and ignores the success flag.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

internal class ToggleRefresh(private val page: AdFilterPage) : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
        page.reloadRules()
    }
}
