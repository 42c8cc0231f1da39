/*
 * Maps a switch change on a WebsiteSetupView row to one boolean field of owner.sql and then saves
 * the record. The field is chosen by comparing the row's name with string resources read through
 * App.getString2. A name matching no branch still leads to a save with no field changed.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.App
import com.tugoubutu.liulanqi.R

class WebsiteSetupToggle(private val owner: WebsiteSetupView): (Boolean, Int) -> Unit {
    override fun invoke(value: Boolean, pos: Int) {
        // The match works only while the row labels equal these resource strings exactly.
        val name = owner.lv.list[pos].name
        when (name) {
            App.getString2(R.string.强制电脑模式) -> {
                owner.sql?.pcMode = value
            }
            App.getString2(R.string.强制隐私模式) -> {
                owner.sql?.invisible = value
            }
            App.getString2(R.string.强制无图模式) -> {
                owner.sql?.noPic = value
            }
            App.getString2(R.string.禁用全部脚本) -> {
                owner.sql?.disableJavascript = value

                // Turning disableJavascript on also turns disableScriptExtend on and shows "true"
                // on row 6. Turning it off leaves disableScriptExtend as it was.
                if (value) {
                    owner.sql?.disableScriptExtend = true
                    owner.lv.setItemValue(6, "true")
                }
            }
            App.getString2(R.string.禁用广告过滤) -> {
                owner.sql?.disableAdblock = value
            }
            App.getString2(R.string.禁止注入脚本) -> {
                owner.sql?.disableScriptExtend = value
            }
            App.getString2(R.string.禁止唤醒外部应用) -> {
                owner.sql?.disableOpenThirdApp = value
            }
            App.getString2(R.string.禁用手势前进后退) -> {
                owner.sql?.disAppTouch = value
            }
        }
        owner.sql?.save()
    }
}
