package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.conf.AppConfigUtils

/**
 * Confirm callback of the long-press entry 设为默认主题: choice 0 makes the item's theme the default.
 */
class SetDefaultThemeAction(val item: ListItem) : (Int) -> Unit {
    override fun invoke(it: Int) {
        if (it == 0) AppConfigUtils.setThemeId(item.id)
    }
}
