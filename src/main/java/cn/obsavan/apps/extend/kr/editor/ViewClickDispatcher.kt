package cn.obsavan.apps.extend.kr.editor

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.evlayout.EvLayoutView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R

/**
 * Dispatches click events for several views; [kind] selects the action.
 *
 * @param target The object to perform the action on (usually `this`)
 * @param kind  Selects the click action
 */
class ViewClickDispatcher(
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    /**
     * The cast depends on kind. A target of the wrong type throws ClassCastException. Any kind
     * other than 0 is handled as an EvLayoutView.
     */
    override fun onClick(v: View) {
        when (kind) {
            // ── ECodeEditView ──
            0 -> {
                val editView = target as ECodeEditView
                // The language menu is shown only when the editor allows more than Jian and the
                // current code type is not 13. Otherwise the user only gets a notice.
                if (!editView.onlyJian && editView.curCodeType != 13) {
                    val names = listOf(
                        "简",
                        "E2",
                        "JS",
                        App.getString(R.string.文本)
                    )
                    // The types list matches names by index, so both lists must be reordered
                    // together.
                    val types = listOf(5, 12, 6, 0)
                    DiaUtils.showChoiceStrings(
                        ViewUtils.getX(v).toFloat(),
                        ViewUtils.getY(v).toFloat(),
                        CodeTypeSelected(editView, names, types),
                        *names.toTypedArray()
                    )
                } else {
                    App.echo("当前操作仅支持简(E3)脚本哦！")
                }
            }
            // ── EvLayoutView ──
            else -> (target as EvLayoutView).showCodeEditor(v)
        }
    }
}
