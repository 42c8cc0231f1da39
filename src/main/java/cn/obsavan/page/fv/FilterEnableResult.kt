/*
 * Receives the result of the ad-block requirement check and stores it as the filter-enabled flag;
 * when the result is false, it sets the switch row at position back to false.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.conf.AppConfigUtils

internal class FilterEnableResult(private val page: AdFilterPage, private val position: Int) : Function1<Boolean, Unit> {
    override fun invoke(granted: Boolean) {
        AppConfigUtils.setAdFilterEnabled(granted)
        if (!granted) {
            val item = page.listView.getItem(position)
            item.value = "false"
            page.listView.refreshItem(position)
        }
    }
}
