/*
 * Click handler for picking a for-loop type: it shows a choice dialog of the type strings at the
 * clicked view and passes the picked index to IninForTypeSelectLambda.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.extend.e3.eobj.JianTagDataValue

/**
 * for类型选择
 */
class IninForClickLambda(
        private val types: List<String>,
        private val textView: TextView,
        private val dataValue: JianTagDataValue,
        private val contentView: JianTagContentView
):(View) -> Unit {
    override fun invoke(it: View) {
        // The list is spread into varargs, so each choice index matches a position in types.
        DiaUtils.showViewChoice(it, IninForTypeSelectLambda(types,textView,dataValue,contentView), *types.toTypedArray())
    }
}
