/*
 * Acts on a choice index from a when-branch menu: both insert choices add an empty ExprObj and
 * LineObj pair and then call onWhenChanged, 2 asks to confirm deletion, and any other index is
 * ignored without notifying funParView.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref
import cn.obsavan.apps.extend.e3.eobj.ExprObj
import cn.obsavan.apps.extend.e3.eobj.LineObj

class AddWhenCallback(
    val funParView: FunParView,
    val curPos: Ref.IntRef,
    val view: View,
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        when(which) {
            0 -> {
                // Choice 0 inserts a when branch at the current position; choice 1 inserts a when
                // branch after it.
                funParView.insertWhen(curPos.element, ExprObj(), LineObj())
            }
            1 -> {
                funParView.insertWhen(curPos.element + 1, ExprObj(), LineObj())
            }
            2 -> {
                DiaUtils.showConfirmDialog(App.getString(R.string.删除确认), AddWhenDeleteConfirmCallback(view, funParView))
                // Returning skips onWhenChanged; AddWhenDeleteConfirmCallback calls it only once
                // the removal is confirmed.
                return
            }
            else -> return
        }
        funParView.onWhenChanged()
    }

}
