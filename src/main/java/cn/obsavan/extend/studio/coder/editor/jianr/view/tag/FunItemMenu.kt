package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View
import cn.obsavan.apps.utils.DiaUtils

/**
 * Long-click handler for a function block item: it opens a menu at the pressed view with move up,
 * move down and delete, which FunMoveMenu applies to the stored item.
 */
internal class FunItemMenu(
    private val owner: JianNodeDataView,
    private val itv: JianNodeDataView
) : (View) -> Unit {  // view是函数块内的项目
    override fun invoke(itv2: View) {
        DiaUtils.showRadioMiniAt(
            itv2,
            FunMoveMenu(
                owner = owner,
                itv = itv
            ),
            "上移", "下移", "删除"
        )
    }
}
