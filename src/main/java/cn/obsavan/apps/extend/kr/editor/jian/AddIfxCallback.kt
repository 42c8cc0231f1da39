/*
 * Acts on a choice index from an if-block menu: 0 inserts an empty if at curPos in funParView, 1
 * inserts one at curPos + 1, 2 asks to confirm deletion, and other indexes do nothing.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref
import cn.obsavan.apps.extend.e3.eobj.ExprObj
import cn.obsavan.apps.extend.e3.eobj.LineObj

class AddIfxCallback(
    val funParView: FunParView,
    val curPos: Ref.IntRef,
    val view: View,
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        when(which) {
            0 -> {
                funParView.insertIf(curPos.element, App.getString(R.string.如果), ExprObj(), LineObj())
            }
            1 -> {
                funParView.insertIf(curPos.element + 1, App.getString(R.string.如果), ExprObj(), LineObj())
            }
            2 -> {
                DiaUtils.showConfirmDialog(App.getString(R.string.删除确认), AddIfxDeleteConfirmCallback(view, funParView))
                // Returning skips onIfxChanged; the confirm callback calls it only after removal.
                return
            }
            else -> return
        }
        funParView.onIfxChanged()
    }

}
