/*
 * Applies a picked style by looking up its name by index, showing it, storing it under the key and
 * reapplying the page config.
 */
package cn.obsavan.apps.extend.mk._theme.menu

import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject

internal class StyleSelectAction(private val styles: List<String>, private val valueView: TextView, private val eon: EONObject, private val key: String, private val page: QrMenu): Function1<Int, Unit> {
    override fun invoke(index: Int) {
        // The index must lie within styles, or the lookup throws IndexOutOfBoundsException.
        val v = styles[index]
        valueView.text = v
        eon.put(key,v)
        page.getData().applyConfig(eon)
    }
}
