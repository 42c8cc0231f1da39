/*
 * Applies a picked for-loop type index: it shows the type in brackets, sets the prefix and asks
 * the content view to switch its content type.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.JianTagDataValue

class IninForTypeSelectLambda(
    private val types: List<String>,
    private val textView: TextView,
    private val dataValue: JianTagDataValue,
    private val contentView: JianTagContentView
):(Int) -> Unit {
    override fun invoke(i: Int) {
        val tx = "[${types[i]}]"
        // Picking the type already shown does nothing, and the current text is trimmed before the
        // comparison.
        if (tx != textView.text.toString().trim()){
            textView.text = tx
            // Only index 0 gets the ".<" prefix, and any other index clears it.
            dataValue.prefix = if(i == 0)".<" else ""
            contentView.changeForContentType(dataValue)
        }
    }
}
