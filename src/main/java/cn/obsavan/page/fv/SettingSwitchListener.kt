/*
 * Applies a toggled switch row to its setting. It picks the setting by comparing the name of the
 * row at the given index with localized string resources, and a name that matches none of them is
 * ignored. Some switches go through AppConfigUtils setters, while others write SetupPreferences
 * keys directly. These are the same keys that BuildSettingItems reads.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import com.tugoubutu.liulanqi.R

class SettingSwitchListener(private val page: UiSettingsPage) : (Boolean, Int)->Unit{
    override fun invoke(b: Boolean, it: Int) {
        val name = page.listView.list[it].name
        when(name){
            App.getString2(R.string.滑动隐藏导航栏)->{
                AppConfigUtils.setHideNavOnSwipe(b)
            }
            App.getString2(R.string.自动状态栏背景色)->{
                // The two auto-color flags update the in-memory value and the preference only when
                // the value actually changes. Toggling to the current value writes nothing.
                if (AppConfigUtils.statebarAutoColor != b) {
                    AppConfigUtils.statebarAutoColor = b
                    SetupPreferences.putBoolean("statebarAutoColor", b)
                }
            }
            App.getString2(R.string.功能窗口化)->{

                SetupPreferences.putBoolean("功能界面窗口化", b)
            }
            App.getString2(R.string.自动导航栏背景色)->{
                if (AppConfigUtils.navbarAutoColor != b) {
                    AppConfigUtils.navbarAutoColor = b
                    SetupPreferences.putBoolean("navbarAutoColor", b)
                }
            }
            App.getString2(R.string.全屏模式)->{
                AppConfigUtils.setFullScreen(b)
            }
            App.getString2(R.string.启动时打开上次未正常关闭网页)->{
                SetupPreferences.putBoolean("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian", b)
            }
        }
    }
}
