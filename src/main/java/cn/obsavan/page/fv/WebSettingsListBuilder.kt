/*
 * Fills the web settings list with its rows in display order, then hands an
 * FvSetSearchRefreshListener for the list to App.runOnActivity. Rows built with a leading number
 * take a type code, a title and, for some, a displayed value. Rows built from a name and a Boolean
 * carry the titles that SwitchChangeAction matches.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R

class WebSettingsListBuilder(
    private val listView: EdListView,
    private val settingsPage: WebSettingsPage
) : () -> Unit {

    override fun invoke() {
        // webCore indexes webCores directly, so a stored index outside that list throws here.
        listView.addItem(
            EdListItem(
            6,
            App.getString2(R.string.网页内核),
            settingsPage.webCores[AppConfigUtils.webCore])
        )
        // Both user-agent rows show getWebCoreName of the stored agent, the same label
        // UaSelectAction and PcModeUaAction write.
        listView.addItem(
            EdListItem(
                6,
                App.getString2(R.string.标识UA),
                settingsPage.getWebCoreName(AppData.webViewUa))
        )
        listView.addItem(
            EdListItem(
                6,
                App.getString2(R.string.标识UA电脑版),
                settingsPage.getWebCoreName(AppData.pcModeUa))
        )
        listView.addItem(EdListItem(5, App.getString2(R.string.网站设置管理)))
        // floatPlayVideo is shown as text, matching the "true" or "false" value that
        // SwitchChangeAction writes back.
        listView.addItem(EdListItem(14,App.getString2(R.string.浮窗播放页面视频), AppConfigUtils.floatPlayVideo.toString()))
        listView.addItem(EdListItem(8, App.getString2(R.string.显示)))
        // Shows webTextSize with a percent sign, the same format TextSizeAction writes, such as
        // "120%".
        listView.addItem(EdListItem(6, App.getString2(R.string.字体大小), "${AppConfigUtils.webTextSize}%"))
        listView.addItem(EdListItem("JavaScript",AppConfigUtils.enableJavascript))
        listView.addItem(EdListItem(App.getString2(R.string.下拉刷新),AppConfigUtils.enableDownRefresh))
        listView.addItem(EdListItem(App.getString2(R.string.无图模式),AppConfigUtils.noImageMode))
        listView.addItem(EdListItem(App.getString2(R.string.提示打开第三方APP),AppConfigUtils.enableThirdUrl))
        listView.addItem(EdListItem(8, App.getString2(R.string.其它)))
        listView.addItem(EdListItem(5, App.getString2(R.string.设为默认浏览器)))
        listView.addItem(EdListItem(5, App.getString2(R.string.X5内核调试)))
        listView.addItem(EdListItem(19, ""))
        // The listener is registered only after every row has been added.
        App.runOnActivity(FvSetSearchRefreshListener(listView))
    }
}
