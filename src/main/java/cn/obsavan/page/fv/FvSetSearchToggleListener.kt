/*
 * Persists a switch change from the search settings list. The title of the changed row picks which
 * setting to write. Titles are rebuilt from the same string resources and " - " joiner used for
 * the rows, so a title that matches no branch writes nothing.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R

class FvSetSearchToggleListener(
    private val listView: EdListView
) : (Boolean, Int) -> Unit {
    override fun invoke(b: Boolean, i: Int) {
        // i must be a valid index into listView.list, or this throws.
        val name = listView.list[i].name

        // Match the toggled switch by its displayed title and persist the new value
        when (name) {
            // The first three settings also update AppConfigUtils fields, so values read from
            // memory see the change; the last four are written only to SetupPreferences.
            App.getString2(R.string.同时搜索时手势切换) -> {
                AppConfigUtils.gestureSwitch = b
                SetupPreferences.putBoolean("同时搜索时手势切换", b)
            }
            App.getString2(R.string.提示搜索剪辑版内容) -> {
                AppConfigUtils.clipboardTips = b
                SetupPreferences.putBoolean("so提示搜索剪辑版内容", b)
            }
            App.getString2(R.string.关键词补全) + " - " + App.getString2(R.string.大数据) -> {
                AppConfigUtils.openSearchTips = b
                SetupPreferences.putBoolean("openSearchTips", b)
            }
            App.getString2(R.string.关键词补全) + " - " + App.getString2(R.string.书签) -> {
                SetupPreferences.putBoolean("searchBookmarkRecord", b)
            }
            App.getString2(R.string.关键词补全) + " - " + App.getString2(R.string.历史) -> {
                SetupPreferences.putBoolean("search2History", b)
            }
            App.getString2(R.string.输入时点击空白位置退出搜索) -> {
                SetupPreferences.putBoolean("clickNullContentExitSearch", b)
            }
            App.getString2(R.string.点击补全词直接搜索) -> {
                SetupPreferences.putBoolean("clickRecord2Search", b)
            }
        }
    }
}
