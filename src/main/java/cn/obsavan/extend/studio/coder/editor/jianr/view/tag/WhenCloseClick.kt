/*
 * Click handler that closes its JRIfxView; the clicked view is ignored.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View

private class WhenCloseClick(private val view: JRIfxView): (View) -> Unit {
    override fun invoke(it: View) {
        view.close()
    }
}
