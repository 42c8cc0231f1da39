/*
 * Carries out one row's menu actions on its JianERView: inserting a node above the row, moving the
 * row one step, or deleting it after confirmation.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view

import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JRNodeLine
import cn.obsavan.apps.utils.DiaUtils

class LineItemListener(val owner : JianERView, val line : JRNodeLine)
    : JRNodeLine.ItemClickListener {
    override fun insertNode() {
        owner.showAddDialog(owner.indexOfLine(line), line)
    }

    override fun moveUp() {
        val p = owner.indexOfLine(line)
        // After removeView, re-adding at p - 1 swaps the row with the one above it; a row at index
        // 0 cannot move up.
        if (p > 0) {
            owner.removeView(line)
            owner.addView(line,p - 1)
            owner.notifyParentChanged()
        }
    }

    override fun moveDown() {
        val p = owner.indexOfLine(line)
        // Example: with five children, rows at 0 to 2 can move down, while a row at 3 or 4 stays
        // where it is.
        if (p < owner.childCount - 2) {
            owner.removeView(line)
            owner.addView(line,p + 1)
            owner.notifyParentChanged()
        }
    }

    override fun editNotes(cueNotes: String, callback: (String) -> Unit) {

    }

    override fun delete() {
        DiaUtils.showDeleteConfirm {
            if (it == 0){
                owner.removeView(line)
                owner.notifyParentChanged()
            }
        }
    }
}
