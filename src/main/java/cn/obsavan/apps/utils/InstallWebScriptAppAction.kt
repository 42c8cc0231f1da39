/*
 * Blocks the calling thread for 500 ms, then reports completion on the activity through
 * InstallWebScriptAppDone.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App

internal class InstallWebScriptAppAction(
    private val tips: Boolean
) : () -> Unit {
    override fun invoke() {
        Thread.sleep(500L)
        App.runOnActivity(InstallWebScriptAppDone(tips))
    }
}
