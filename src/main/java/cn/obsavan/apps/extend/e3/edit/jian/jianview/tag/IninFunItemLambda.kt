/*
 * Click handler that shows a three-option choice of string resources at the clicked view and hands
 * the picked index, with the view and curPos, to IninFunMoveLambda.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R

class IninFunItemLambda(
        private val contentView: JianTagContentView,
        private val curPos:Int
): (View) -> Unit {
    override fun invoke(itv: View) {
        val xs = arrayOf(App.getString(R.string.上移), App.getString(R.string.下移), App.getString(R.string.删除))
        DiaUtils.showViewChoice(itv, IninFunMoveLambda(contentView,itv,curPos), *xs)
    }
}
