/*
 * Confirms ad blocking for a dialog choice: 0 sets adblockEnabled and reports true, others report
 * false without changing config.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.conf.AppConfigUtils

class CheckAdblockEnabledChoice(
    private val callback : ((Boolean) -> Unit)
): (Int) -> Unit {
    override fun invoke(choice: Int) {
        if(choice == 0) {
            AppConfigUtils.adblockEnabled = true
            callback.invoke(true)
        } else{
            callback.invoke(false)
        }
    }
}
