/*
 * Frame listener used by ShowDialogInit. Commits go straight to the callback, and tag events use
 * the utils' listener.
 */
package cn.obsavan.apps.extend.e3.edit.jian

import cn.obsavan.utils.UDialog
import cn.obsavan.apps.extend.e3.eobj.JianObj2

class ShowListenerOne(
    val callback:Function2<JianObj2, JianObj2?, Unit>,
    dialog: UDialog.TouchDismissDialog,
    frame: KrJianObjSelDialogUtils.Frame,
    val utils: KrJianObjSelDialogUtils
): KrJianObjSelDialogUtils.Frame.FrameListener {
    override fun getTagListener(): JianTagListener {
        return utils.listener
    }

    private val dialog = dialog
    private val frame = frame

    override fun onCommit(
        par0: JianObj2,
        h: JianObj2?
    ) {
        callback.invoke(par0, h)
    }

    override fun complete() {
        dialog.dismiss()
        // After this the frame has no listener until another one is assigned.
        frame.listener = null
    }
}
