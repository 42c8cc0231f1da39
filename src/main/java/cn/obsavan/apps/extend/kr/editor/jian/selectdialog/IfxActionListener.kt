/*
 * Handles the choice picked from a condition row's menu. Choices 0 and 1 insert an empty condition
 * row before or after that row, and choice 2 asks for confirmation before deleting it.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.J2Node
import com.blankj.utilcode.util.StringUtils
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref

//条件选择

class IfxActionListener(
    private val contentView: JianObjSelContnetView,
    private val curPos: Ref.IntRef,
    private val view: View
    ) : (Int) -> Unit {
    /**
     * curPos holds the row index taken when the menu was opened. For a row at index 2, choice 1
     * inserts at index 3.
     */
    override fun invoke(p0: Int) {
        when (p0) {
            0 -> {
                contentView.addIfx(curPos.element,ENodes(), J2Node())
                contentView.updateIfLabels()
            }
            1 -> {
                contentView.addIfx(curPos.element + 1,ENodes(), J2Node())
                contentView.updateIfLabels()
            }
            2 -> {
                val title = StringUtils.getString(R.string.删除确认)
                DiaUtils.showConfirmDialog(title, IfxDeleteConfirm(view, contentView))
            }
        }
    }
}
