/*
 * Deletes an extension only when choice 0 is picked. It removes the extension's files and database
 * row, switches off the matching feature for type 4 rows and refreshes all pages.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.utils.AssetUtils
import org.litepal.LitePal

class DeleteExtend(val item:ListItem,
                  val extend: FvExtend):(Int) -> Unit {

    override fun invoke(it: Int) {
        if(it==0){
            LitePal.find(KuoZhanSql::class.java, item.id.toLong())?.apply {
                AssetUtils.deleteFile(AppData.getExtendPath2(item.id.toLong()))
                delete()
                // For type 4, the fixed sign turns adblock off both in saved config and in memory;
                // any other sign sets enable=false on this in-memory object and reloads the plugin
                // with it.
                if(this.type==4){
                    if(this.sign=="ADBLOCKZZIIOOADBLOCK"){
                        AppConfigUtils.saveAdblockState(false)
                        AppConfigUtils.adblockEnabled = false
                    } else {
                        enable = false
                        PluginUtils.reloadPlugin(this)
                    }
                }
            }
            // Runs even when no row was found.
            extend.refreshAllPages()
        }
    }

}
