/*
 * On confirmation index 0, deletes a constant: the row leaves the list view and its key is set to
 * null in the object; any other index changes nothing.
 */
package cn.obsavan.apps.extend.kr

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.page.ivue.listview.ListView

class ConstantDeleteConfirmCallback(
    private val lv: ListView,
    private val position: Int,
    private val obj: EONObject,
    private val oo: ListItem
): Function1<Int, Unit> {
    override fun invoke(it: Int) {
        if(it == 0){
            lv.removeItem(position)
            obj.put(oo.name, null)
        }
    }
}
