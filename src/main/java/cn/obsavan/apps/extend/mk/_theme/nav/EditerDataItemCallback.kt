/*
 * Handles the option picked for one module-path field of the navigation editor: choice 0 opens a
 * menu at the field, and EditerDataPathCallback checks the path chosen there, while choice 1
 * clears the field.
 */
package cn.obsavan.apps.extend.mk._theme.nav

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.tools.MkSetupFactory
import cn.obsavan.toolutils.getOnScreenX
import cn.obsavan.toolutils.getOnScreenY
import com.tugoubutu.liulanqi.R

internal class EditerDataItemCallback(
    private val factory: MkSetupFactory,
    private val view: View,
    private val eon:EONObject,
    private val key: String
) : (Int) -> Unit {
    override fun invoke(v: Int) {
        // Any value other than 0 or 1 does nothing.
        when (v) {
            0 -> {
                factory.listener.showMenu(view.getOnScreenX(), view.getOnScreenY(), "",
                    EditerDataPathCallback(factory, view, eon, key)
                )
            }
            1 -> {
                view.findViewById<TextView>(R.id.value).text = ""
                // The shown text and the stored value under key are cleared together, and the
                // factory is then told to refresh.
                eon.put(key, null)
                factory.notifyUpdate()
            }
        }
    }
}
