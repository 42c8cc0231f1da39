/*
 * Applies the operator at the chosen index of the shared list to the assignment and its label, so
 * the list must match the menu that was shown.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianTagAssign

internal class OperatorSelectCallback(private val obj: JianObj2, private val list: List<String>, private val textView: TextView) : (Int) -> Unit {
    override fun invoke(it: Int) {
        (obj as JianTagAssign).setOperator(list[it])
        textView.text = list[it]
    }
}
