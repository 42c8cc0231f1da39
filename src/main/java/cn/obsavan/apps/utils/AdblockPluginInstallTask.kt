/*
 * Waits 500 ms, then posts AdblockPluginInstalled, carrying the tips flag, onto the activity.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App

class AdblockPluginInstallTask(
    private val tips: Boolean
) : () -> Unit {
    override fun invoke() {
        Thread.sleep(500)

        App.runOnActivity(AdblockPluginInstalled(tips))
    }
}
