/*
 * When an EON is picked, refreshes the menu editor's attribute panel from the node held since
 * construction.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.EONNode

class QrMenuAttrEonPick(val editor: MenuEditor, val eon: EONNode) : (EON) -> Unit {
    override fun invoke(it: EON) {
        editor.attrPanel().update(eon)
    }
}
