/*
 * Stores edited notes on a JianObj2, then refreshes a JianTag's notes line from that object's
 * error tips and notes.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import cn.obsavan.apps.extend.e3.eobj.JianObj2

internal class JianTagNotesCallback(private val obj: JianObj2, private val tag: JianTag):
    (String) -> Unit {
    override fun invoke(notes: String) {
        obj.changeNotes(notes)
        tag.updateNotes(obj.getErrorTips(), obj.notes)
    }
}
