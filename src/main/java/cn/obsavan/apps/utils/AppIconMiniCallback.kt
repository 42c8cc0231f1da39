/*
 * Maps a clicked position to the img string of that ListItem in ls and hands it to callback.
 */
package cn.obsavan.apps.utils

import cn.wellalix.widget.listview.ListItem

class AppIconMiniCallback(
    private val callback:(String) -> Unit,
    private val ls:List<ListItem>):(Int) -> Unit {
    override fun invoke(integer: Int) {
        callback.invoke(ls[integer].img)
    }
}
