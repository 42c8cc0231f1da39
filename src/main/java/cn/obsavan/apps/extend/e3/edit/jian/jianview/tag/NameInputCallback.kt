/*
 * Applies a typed name to an InheritDef: the label shows slashes as dots, while the object keeps
 * the raw text.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.InheritDef
import cn.obsavan.apps.extend.e3.eobj.JianObj2

internal class NameInputCallback(private val textView: TextView, private val obj: JianObj2) : (String) -> Unit {
    override fun invoke(it: String) {
        textView.text = it.replace("/",".")
        (obj as InheritDef).name = it
    }
}
