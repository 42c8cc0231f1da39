/*
 * Applies an edited name and value to a constant's row and to its backing object, then redraws
 * that row.
 */
package cn.obsavan.apps.extend.kr

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.page.ivue.listview.ListView

class ConstantEditInputCallback(
    private val oo: ListItem,
    private val obj: EONObject,
    private val lv: ListView,
    private val position: Int
): Function2<String, String, Unit> {
    override fun invoke(name: String, value: String) {
        // A rename first nulls the old key, so the object does not keep the entry under both
        // names.
        if (name != oo.name) {
            obj.put(oo.name, null)
        }
        obj.put(name, value)
        oo.name = name
        oo.msg = value
        lv.re(position)
    }
}
