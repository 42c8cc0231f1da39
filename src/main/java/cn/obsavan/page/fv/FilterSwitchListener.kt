/*
 * Routes switch changes on the filter page by matching the row's name against resource strings.
 * Turning the main filter on goes through ExtendUtils.requireAdblock, which reports back to
 * FilterEnableResult. Turning it off, or toggling the tip row, is stored directly.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.utils.ExtendUtils
import com.tugoubutu.liulanqi.R

internal class FilterSwitchListener(private val page: AdFilterPage) : Function2<Boolean, Int, Unit> {
    override fun invoke(checked: Boolean, position: Int) {
        val m = page.listView.list[position]
        val app = App
        when {
            m.name == app.getString2(R.string.启用广告过滤) -> {
                if (checked) {
                    ExtendUtils.requireAdblock(FilterEnableResult(page, position))
                } else {
                    AppConfigUtils.setAdFilterEnabled(false)
                }
            }
            m.name == app.getString2(R.string.过滤提示) -> {
                AppConfigUtils.tipEnabled = checked
                // Both the AppConfigUtils flag and the enLanJieTiShi preference are written, which
                // keeps them in step.
                SetupPreferences.putBoolean("enLanJieTiShi", checked)
            }
        }
    }
}
