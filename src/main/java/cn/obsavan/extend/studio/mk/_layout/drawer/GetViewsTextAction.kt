/*
 * Opens the owner's picker at the text view's screen position with ".mk". The chosen string goes
 * to GetViewsTextSetter, which stores it under this action's label as the key.
 */
package cn.obsavan.extend.studio.mk._layout.drawer

import android.widget.TextView
import cn.obsavan.extend.studio.mk.factory.MkSetupFactory
import cn.obsavan.utils.DimenUtils

internal class GetViewsTextAction(
    private val owner : MkrDrawer,
    private val factory: MkSetupFactory,
    private val key : String
) : (TextView) -> Unit {
    override fun invoke(textview: TextView) {
        owner.dialog.showPicker(DimenUtils.getScreenX(textview), DimenUtils.getScreenY(textview), ".mk", GetViewsTextSetter(textview, factory, key))
    }
}
