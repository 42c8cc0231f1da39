/*
 * Fills the extension settings list with switch rows (type 14), each carrying its current state as
 * the string "true" or "false", then redraws the list on the activity. The first two rows read the
 * extend config using their label text as the key and default to true. FvSetExtendToggle writes
 * those values back under the same labels.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.PluginUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R

class FvSetExtendItems(private val listView: EdListView, private val owner: FvSetExtend) : () -> Unit {
    override fun invoke(){
        val list = listOf(
            "展示最近使用",
            "展示最近安装",
        )
        for (txt in list){
            // The label is the storage key, so renaming an entry here loses its saved value unless
            // the toggle's key changes with it.
            val value = AppData.getExtendConfig().getBoolean(txt,true).toString()
            listView.addItem(EdListItem(14,txt,value))
        }
        listView.addItem(EdListItem(14, App.getString2(R.string.启用脚本功能),PluginUtils.enabled.toString()))
        listView.addItem(EdListItem(14, App.getString2(R.string.启用插件功能),AppConfigUtils.enablePluginExtend.toString()))
        // The refresh runs only once, after every row is added.
        App.runOnActivity { listView.refresh() }
    }
}
