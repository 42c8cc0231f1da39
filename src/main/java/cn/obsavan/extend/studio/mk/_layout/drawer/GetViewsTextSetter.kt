/*
 * Shows a picked string in the text view and saves it in the factory. putValue takes the value
 * first and the key second.
 */
package cn.obsavan.extend.studio.mk._layout.drawer

import android.widget.TextView
import cn.obsavan.extend.studio.mk.factory.MkSetupFactory

internal class GetViewsTextSetter(
    val textView: TextView,
    private val factory: MkSetupFactory,
    private val key : String
) : (String) -> Unit {
    override fun invoke(it: String) {
        textView.text = it
        factory.putValue(it, key)
    }
}
