/*
 * Fills the search settings list with its rows and then redraws it. One row shows the current
 * search-engine list position as a label, and seven rows show switch states as the strings "true"
 * or "false", read from AppConfigUtils or SetupPreferences.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R

class FvSetSearchInitAction(
    private val listView: EdListView,
    private val host: SearchSettingsPage
) : () -> Unit {
    override fun invoke() {
        // AppConfigUtils.listPosition must be a valid index into the labels returned by the host,
        // or this lookup throws.
        listView.addItem(EdListItem(6,App.getString2(R.string.聚搜引擎列表位置),host.getSearchEngineListPosition()[AppConfigUtils.listPosition]))
        listView.addItem(EdListItem(14,App.getString2(R.string.同时搜索时手势切换), AppConfigUtils.gestureSwitch.toString()))
        listView.addItem(EdListItem(14,App.getString2(R.string.提示搜索剪辑版内容), AppConfigUtils.clipboardTips.toString()))
        listView.addItem(EdListItem(14,App.getString2(R.string.关键词补全)+" - "+App.getString2(R.string.大数据), AppConfigUtils.openSearchTips.toString()))
        // Row titles must match the titles FvSetSearchToggleListener compares against, because
        // toggles are matched by title.
        listView.addItem(EdListItem(14,App.getString2(R.string.关键词补全)+" - "+App.getString2(R.string.书签), SetupPreferences.getBoolean("searchBookmarkRecord", true).toString()))
        listView.addItem(EdListItem(14,App.getString2(R.string.关键词补全)+" - "+App.getString2(R.string.历史), SetupPreferences.getBoolean("search2History", true).toString()))
        listView.addItem(EdListItem(14,App.getString2(R.string.输入时点击空白位置退出搜索),AppConfigUtils.isClickNullContentExitSearch().toString()))
        listView.addItem(EdListItem(14,App.getString2(R.string.点击补全词直接搜索), AppConfigUtils.isClickRecord2Search().toString()))
        // Queued last, so the refresh comes after all eight rows are added.
        App.runOnActivity(FvSetSearchRefreshListener(listView))
    }
}
