/*
 * Acts on the option picked for a function item: index 0 swaps the item with the child before it,
 * and index 2 asks for confirmation before deleting.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R

class IninFunMoveLambda(
        private val contentView: JianTagContentView,
        private val itv: View,
        private val curPos:Int
):(Int) -> Unit {
    override fun invoke(it: Int) {
        // p is itv's current child index, which the remove callback receives.
        val p = contentView.indexOfView(itv)
        when(it){
            0 -> {
                // Runs only when curPos is 4 or more; for example, curPos 5 removes children 4 and
                // 5, then re-adds itv at 4 and the old child 4 at 5.
                if (curPos>=4){
                    val xs = contentView.getChildAt(curPos-1)
                    contentView.removeViewAt(curPos-1)
                    contentView.removeViewAt(curPos-1)
                    contentView.addView(itv,curPos-1)
                    contentView.addView(xs,curPos)
                }
            }
            2 -> {
                DiaUtils.confirmResource(R.string.删除确认, IninFunRemoveLambda(contentView,curPos,p))
            }
        }
    }
}
