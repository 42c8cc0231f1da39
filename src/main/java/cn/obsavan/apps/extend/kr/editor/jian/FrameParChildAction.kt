/*
 * Commits a child function's parameter. It clears the parameter panel, hides the continue button,
 * rebuilds obj.cards from the JianCardObj items in par.sumData, stores the JianView content, then
 * applies obj and completes the frame.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import android.view.View
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianCardDataView
import cn.obsavan.apps.extend.e3.eobj.ChildFunObj
import cn.obsavan.apps.extend.e3.eobj.ExprObj
import cn.obsavan.apps.extend.e3.eobj.JianCardObj

/**
 * 子函数参数提交 —— 将参数中的卡片写入 ChildFunObj，取得内容后回调并结束。
 */
internal class FrameParChildAction(
    private val frame: KrJianObjSelDialogUtils.Frame,
    private val obj: ChildFunObj,
    private val par: JianCardDataView,
    private val jv: JianView,
) : () -> Boolean {

    override fun invoke(): Boolean {
        frame.framePar.removeAllViews()
        frame.btnParContinue.visibility = View.GONE
        // Cleared first so that repeat commits don't duplicate cards. If sumData is not an
        // ExprObj, cards stays empty.
        obj.cards.clear()
        val data = par.sumData
        if (data is ExprObj) {
            data.items.forEach { de ->
                if (de is JianCardObj) {
                    obj.cards.add(de)
                }
            }
        }
        obj.content = jv.getContent()

        frame.listener?.onApply(obj, null)
        frame.listener?.complete()
        // Always reports true.
        return true
    }
}
