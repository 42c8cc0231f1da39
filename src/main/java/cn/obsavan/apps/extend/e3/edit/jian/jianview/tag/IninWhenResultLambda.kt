/*
 * Stores a returned node as the first ifx entry of the condition and shows its HTML rendering in
 * the text view.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.text.Html
import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.EnNode
import cn.obsavan.apps.extend.e3.eobj.JianTagIf

class IninWhenResultLambda(
        private val jianIf: JianTagIf,
        private val textView: TextView
): (EnNode) -> Unit {
    override fun invoke(it: EnNode) {
        // This overwrites index 0, so ifxs must already hold at least one entry.
        jianIf.ifxs[0] = it
        textView.text = Html.fromHtml(it.toHtml())
    }
}
