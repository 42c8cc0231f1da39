/*
 * Handles a switch toggle in the web settings list. The row's name picks which AppConfigUtils
 * setting changes, and the row's stored value is then set to the new state as "true" or "false".
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R

class SwitchChangeAction(
    private val listView: EdListView
) : (Boolean, Int) -> Unit {

    override fun invoke(checked: Boolean, position: Int) {
        // position must be a valid index into listView.list.
        val item = listView.list[position]
        // Names are matched against localized strings from App.getString2, except "JavaScript",
        // which is literal; an unmatched name changes no setting but still updates the row value.
        when (item.name){
            App.getString2(R.string.浮窗播放页面视频)-> {
                AppConfigUtils.updateFloatPlayVideo(checked)
            }
            "JavaScript" -> {
                // Writing only when the value differs skips a preference write when the switch
                // reports the state already held.
                if(AppConfigUtils.enableJavascript != checked){
                    AppConfigUtils.enableJavascript = checked
                    SetupPreferences.putBoolean("enableJavascript",checked)
                }
            }
            App.getString2(R.string.下拉刷新) -> {
                if(AppConfigUtils.enableDownRefresh != checked){
                    AppConfigUtils.enableDownRefresh = checked
                    SetupPreferences.putBoolean("enableDownRefresh",checked)
                }
            }
            App.getString2(R.string.无图模式) -> {
                AppConfigUtils.updateNoImageMode(checked)
            }
            App.getString2(R.string.提示打开第三方APP) -> {
                if(AppConfigUtils.enableThirdUrl != checked){
                    AppConfigUtils.enableThirdUrl = checked
                    SetupPreferences.putBoolean("enableThirdUrl",checked)
                }
            }
        }
        // This runs for every row, matched or not, and only sets item.value; no refresh call is
        // made here.
        item.value = checked.toString()
    }
}
