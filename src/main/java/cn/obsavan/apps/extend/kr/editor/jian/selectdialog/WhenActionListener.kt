/*
 * Handles a When row's menu choice. Choices 0 and 1 insert an empty row and then call
 * updateWhenLabels; choice 2 opens a deletion confirmation that uses WhenDeleteConfirm.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.J2Node
import com.blankj.utilcode.util.StringUtils
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref

//when条件选择

class WhenActionListener(
    private val contentView: JianObjSelContnetView,
    private val curPos: Ref.IntRef,
    private val view: View
)
    : (Int) -> Unit {
    /**
     * curPos was taken when the menu opened, so choice 1 inserts right after that row; a row at
     * index 1 gives index 2.
     */
    override fun invoke(p0: Int) {
        when (p0) {
            0 -> {
                contentView.addIfx( curPos.element,ENodes(), J2Node())
                contentView.updateWhenLabels()
            }
            1 -> {
                contentView.addWhen(curPos.element + 1,ENodes(), J2Node())
                contentView.updateWhenLabels()
            }
            2 -> {

                val title = StringUtils.getString(R.string.删除确认)
                DiaUtils.showConfirmDialog(title, WhenDeleteConfirm(view, contentView))
            }
        }
    }
}
