/*
 * Resets the configuration item for this list item's id, only when choice 0 is picked.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.conf.AppConfigUtils

class ResetConfigItem(val item:ListItem): (Int) -> Unit {

    override fun invoke(it: Int) {
        if(it==0){
            AppConfigUtils.resetItem(
                item.id
            )
        }
    }

}
