/*
 * Receives text typed for a reference tag's alias and writes it both to the tag and to the label
 * that shows it.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianTagRef

internal class AliasInputCallback(private val obj: JianObj2, private val textView: TextView) : (String) -> Unit {
    override fun invoke(it: String) {
        (obj as JianTagRef).alias = it
        textView.text = it
    }
}
