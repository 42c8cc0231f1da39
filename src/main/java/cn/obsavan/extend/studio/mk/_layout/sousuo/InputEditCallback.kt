/*
 * Writes the edited title and variable name into the EON parsed by InputMenuCallback, stores its
 * text as the item's name, then redraws the row.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import cn.nr19.jian.`object`.EON
import cn.nr19.u.view.list.list_ed.EdListItem

class InputEditCallback(
    private val eon: EON,
    private val item: EdListItem,
    private val owner: QrSouSuoMianBan,
    private val position: Int
) : (String, String) -> Unit {
    override fun invoke(td0: String, td1: String) {
        eon.put("标题", td0)
        eon.put("变量名", td1)
        // This uses toString() with no argument, while InputAddCallback uses toString(true).
        item.name = eon.toString()
        owner.inputPanel().listView.re(position)
    }
}
