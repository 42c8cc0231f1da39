/*
 * Click handler that toggles the owner node view open or closed.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View

internal class IfRefresh(
    private val owner: JianNodeDataView
) : (View) -> Unit {
    override fun invoke(it: View) {
        owner.toggleOpen()
    }
}
