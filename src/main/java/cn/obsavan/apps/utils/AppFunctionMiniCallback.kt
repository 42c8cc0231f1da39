/*
 * Turns a clicked position into the ListItem at that position in ls and passes it to callback.
 */
package cn.obsavan.apps.utils

import cn.wellalix.widget.listview.ListItem

class AppFunctionMiniCallback(
    private val callback:(ListItem) -> Unit,
    private val ls:List<ListItem>
): (Int) -> Unit {
    override fun invoke(integer: Int){
        callback.invoke(ls[integer])
    }
}
