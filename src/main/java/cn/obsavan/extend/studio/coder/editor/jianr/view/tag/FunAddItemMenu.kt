/*
 * Long-click handler for a parameter view: it shows a menu at the pressed view with move up, move
 * down and delete, which FunAddMoveAction applies to the stored item.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View
import cn.obsavan.apps.utils.DiaUtils

internal class FunAddItemMenu(
    private val owner: JianNodeDataView,
    private val itv: JianNodeDataView
) : (View) -> Unit {
    override fun invoke(itv2: View) {
        DiaUtils.showRadioMiniAt(
            itv2,
            FunAddMoveAction(
                owner = owner,
                itv = itv
            ),
            "上移", "下移", "删除"
        )
    }
}
