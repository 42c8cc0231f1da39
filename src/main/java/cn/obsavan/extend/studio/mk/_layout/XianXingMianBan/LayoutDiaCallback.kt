/*
 * Stores a dialog's result string as the value at position in lv, then serializes the whole list
 * and passes it to saveList, so each edit is saved as soon as it is made.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import cn.nr19.u.view.list.list_ed.EdListConverter
import cn.nr19.u.view.list.list_ed.EdListView

internal class LayoutDiaCallback(
    private val lv: EdListView,
    private val position: Int,
    private val owner: QrXianXingMianBan
) : (String) -> Unit {

    override fun invoke(it: String) {
        // updateValue must run first so that the serialized list includes the new value.
        lv.updateValue(position, it)
        QrXianXingMianBan.saveList(lv, EdListConverter.convert(lv.list).toString())
    }
}
