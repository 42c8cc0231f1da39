/*
 * Removal callback for a condition view: it detaches the view from the given layout and then
 * requests a layout update on the owner.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

internal class IfRemoveChild(
    private val orLinearLayout: android.widget.LinearLayout,
    private val owner: JianNodeDataView
) : (JRIfxView) -> Unit {
    override fun invoke(it: JRIfxView) {
        orLinearLayout.removeView(it)
        owner.requestLayoutUpdate()
    }
}
