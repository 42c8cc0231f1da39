/*
 * Opens a NetItemEditer on the item in the activity's fragment manager, then passes the edited
 * item, serialized with toString(true), to the callback.
 */
package cn.obsavan.extend.studio.utils

import cn.obsavan.extend.item.NetItem
import cn.obsavan.page.ivue.NetItemEditer
import cn.obsavan.ativitity.ActivityContext

class CreateFunEditer(
    private val item: NetItem,
    private var callback:(v:String)->Unit
):(ActivityContext) -> Unit {

    override fun invoke(activity: ActivityContext) {
        NetItemEditer(item,{netItem ->
            callback(netItem.toString(true))
        }).show(activity.supportFragmentManager,null)
    }
}
