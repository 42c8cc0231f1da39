/*
 * Finishes enabling ad blocking: reloads the current page when it is a LocalPage, then reports
 * AdblockState.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.page.local.LocalPage
import cn.obsavan.theme.app.Fp

class AdblockEnableDone(
    private val callback: ((Boolean) -> Unit)
): (Fp) -> Unit {
    override fun invoke(theme: Fp) {
        val page = theme.currentPage
        if(page is LocalPage) page.onReload()
        // The callback gets the combined adblockState from config, not a fixed true.
        callback(AppConfigUtils.adblockState)
    }
}
