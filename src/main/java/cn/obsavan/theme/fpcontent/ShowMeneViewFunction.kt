/*
 * Given a dialog, registers a close listener on the wrapped view that dismisses that dialog; the
 * view must be a QvMenu or the cast throws.
 */
package cn.obsavan.theme.fpcontent

import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.extend.studio.mk._theme.menu.QvMenu
import cn.obsavan.utils.UDialog

internal class ShowMeneViewFunction(private val v: EV) : (UDialog.TouchDismissDialog) -> Unit {
    override fun invoke(it: UDialog.TouchDismissDialog) {
        (v as QvMenu).addCloseListener(ShowMeneViewCloseAction(it))
    }
}
