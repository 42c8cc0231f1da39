/*
 * Applies a switch change from the extension settings list, choosing the action by the label of
 * row i. The script row saves to WebScriptConfig preferences and calls PluginUtils.setEnabled. The
 * plugin row updates the in-memory flag and SetupPreferences, then restarts plugins. Any other row
 * stores its boolean in the extend config under its label, which is the key FvSetExtendItems
 * reads.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.conf.WebScriptConfig
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.PluginUtils
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R

class FvSetExtendToggle(private val listView: EdListView,private val owner: FvSetExtend) : (Boolean, Int) -> Unit {

    override operator fun invoke(u: Boolean, i: Int) {
        when(listView.list[i].name){
            App.getString2(R.string.启用脚本功能) ->{
                WebScriptConfig().preferences().putBoolean("启用",u)
                PluginUtils.setEnabled(u)
            }
            App.getString2(R.string.启用插件功能) ->{
                // The guard skips the write and the plugin restart when the switch already matches
                // the flag.
                if(AppConfigUtils.enablePluginExtend != u)
                {
                    AppConfigUtils.enablePluginExtend = u
                    SetupPreferences.putBoolean("enable_plugin_extend", u)
                    PluginUtils.restartPlugins()
                }
            }
            else ->{
                AppData.getExtendConfig().putBoolean(listView.list[i].name,u)
            }
        }
    }

}
