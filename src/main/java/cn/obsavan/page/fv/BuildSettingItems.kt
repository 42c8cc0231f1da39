/*
 * Fills the settings page's list with its rows in a fixed order, then asks the activity to refresh
 * the list. Each row reads its current value when it is built, from AppConfigUtils,
 * SetupPreferences or one of the page's name lists, so the rows show the stored settings. Handlers
 * elsewhere find rows either by the name given here or by their position. Renaming or reordering
 * rows therefore changes which handler acts on them.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

class BuildSettingItems(private val page: UiSettingsPage) : ()->Unit{
    override fun invoke() {
        // The theme row shows the name page.getSqlName gives for the stored theme id.
        // ThemeSelected later finds and updates this row by the same name.
        page.listView.addItem(EdListItem(6, App.getString2(R.string.主题), page.getSqlName(AppConfigUtils.getThemeId())))

        //显示
        page.listView.addItem(EdListItem(8, App.getString2(R.string.显示)))

        // Indexes nightModeS with the stored mode, so the stored value must be a valid index into
        // that list or this throws. NightModeSelect stores the same index that it shows.
        page.listView.addItem(EdListItem(6, App.getString2(R.string.夜间模式),page. nightModeS[AppConfigUtils.getNightMode()],))
        page.listView.addItem(EdListItem(14, App.getString2(R.string.全屏模式), AppConfigUtils.fullScreen.toString()))

        page.listView.addItem(EdListItem(14, App.getString2(R.string.自动状态栏背景色),AppConfigUtils.statebarAutoColor.toString()))
        page.listView.addItem(EdListItem(14, App.getString2(R.string.自动导航栏背景色), AppConfigUtils.navbarAutoColor.toString()))
        // Reads the raw preference key with a default of true. SettingSwitchListener writes this
        // same key when the row is toggled.
        page.listView.addItem(EdListItem(14, App.getString2(R.string.功能窗口化), SetupPreferences.getBoolean("功能界面窗口化", true).toString()))

        //触摸事件
        page.listView.addItem(EdListItem(8, App.getString2(R.string.操作效果)))
        // Both lists are indexed by stored values, so the stored indexes must stay within the
        // sizes of pageAnimList and touchEnableModeNameList.
        page.listView.addItem(EdListItem(6, App.getString2(R.string.翻页动画), page.pageAnimList[AppConfigUtils.pageAnimIndex]))
        page.listView.addItem(EdListItem(6, App.getString2(R.string.翻页触发模式), page.touchEnableModeNameList[AppConfigUtils.touchEnableModeIndex]))

        page.listView.addItem(EdListItem(14, App.getString2(R.string.滑动隐藏导航栏),AppConfigUtils.hideNavOnSwipe.toString()))

        //主页
        page.listView.addItem(EdListItem(8, App.getString2(R.string.主页)))
        page.listView.addItem(EdListItem(6, App.getString2(R.string.定制主页)))
        page.listView.addItem(EdListItem(10, App.getString2(R.string.主页地址), AppConfigUtils.homeUrl))

        page.listView.addItem(EdListItem(10, "上滑操作", UiSettingsPage.getTextOrDefault(page, AppConfigUtils.getSwipeUp(), "", 2)))
        page.listView.addItem(EdListItem(10, "下滑操作", UiSettingsPage.getTextOrDefault(page, AppConfigUtils.getSwipeDown(), "", 2)))

        //其它
        page.listView.addItem(EdListItem(8, App.getString2(R.string.其它)))

        // Defaults to false and is read under the same key that SettingSwitchListener writes when
        // this row is toggled.
        page.listView.addItem(EdListItem(14, App.getString2(R.string.启动时打开上次未正常关闭网页), SetupPreferences.getBoolean("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian", false).toString()))

        page.listView.addItem(EdListItem(19, ""))

        // The refresh runs through App.runOnActivity after every row has been added, so the list
        // redraws once with the full set.
        App.runOnActivity(RefreshListCallback(page))
    }
}
