/*
 * Applies a content type chosen by index to both the label and the data-value tag.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.JianTagDataValue

internal class ContentTypeSelectCallback(private val types: List<String>, private val textView: TextView, private val obj: JianTagDataValue) : (Int) -> Unit {
    override fun invoke(it: Int) {
        // Choosing the type already shown, compared after trimming, changes nothing.
        if (types[it] != textView.text.toString().trim()) {
            textView.text = types[it]
            obj.setContentType(types[it])
        }
    }
}
