/*
 * Handles a pick from the code-type list on an ECodeEditView. It stores the chosen label and
 * numeric type on the host and refreshes the E3 toolbar. It then moves the code between the block
 * view and the text editor, so that the editor left in view holds the current code.
 */
package cn.obsavan.apps.extend.kr.editor

import android.view.View

class CodeTypeSelected(
    private val host: ECodeEditView,
    private val types:List<String>,
    private val types2:List<Int>
) : (Int) -> Unit {
    /**
     * position indexes both types and types2, so both lists need an entry at every selectable position.
     */
    override fun invoke(position: Int) {
        host.ttType.text = types[position]
        host.curCodeType = types2[position]
        host.updateE3ToolVisibility()
        // For any position above 0 while the blocks are shown, the blocks are turned into text and
        // the text editor replaces them.
        if (position > 0 && host.jianViewScroll.visibility == View.VISIBLE) {
            host.codeEdit.setText(host.jianView.buildBlock().toStr(0))
            host.jianViewScroll.visibility = View.GONE
            host.codeEdit.visibility = View.VISIBLE
        } else {
            if (host.e3EditMode2Write && host.jianViewScroll.visibility == View.VISIBLE) {
                host.codeEdit.setText(host.jianView.buildBlock().toStr(0))
            } else {
                host.setJianData(host.codeEdit.text)
            }
            // The self-assignment reruns the setter, which reapplies the tab colours and view
            // visibility for the current mode and saves it again.
            host.e3EditMode2Write = host.e3EditMode2Write
        }
    }
}
