/*
 * Frame listener used by ShowDialogInitText. It behaves like ShowListenerOne: commits reach the
 * callback, and completion closes the dialog.
 */
package cn.obsavan.apps.extend.e3.edit.jian

import cn.obsavan.utils.UDialog
import cn.obsavan.apps.extend.e3.eobj.JianObj2

class ShowListenerTwo(
    val callback: Function2<JianObj2, JianObj2?, Unit>,
    dialog: UDialog.TouchDismissDialog,
    frame: KrJianObjSelDialogUtils.Frame,
    val utils: KrJianObjSelDialogUtils
): KrJianObjSelDialogUtils.Frame.FrameListener {
    override fun getTagListener(): JianTagListener {
        return utils.listener
    }
    private val dialog = dialog
    private val frame = frame
    override fun onCommit(par0: JianObj2, h: JianObj2?) {
        callback.invoke(par0, h)
    }

    override fun complete() {
        dialog.dismiss()
        // Detaching here leaves later frame events unheard until a new listener is set.
        frame.listener = null
    }
}
