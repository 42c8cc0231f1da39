package cn.obsavan.apps.extend.e3.edit.jian

import cn.obsavan.page.ivue.PopupDialog
import cn.obsavan.apps.extend.e3.eobj.SuperData
import cn.obsavan.apps.extend.e3.eobj.EgFun
import cn.obsavan.apps.extend.e3.eobj.EnFun

internal class FrameHelpResultCallback(
    val dialog: PopupDialog,
    val frame: KrJianObjSelDialogUtils.Frame
): Function1<EnFun?, Unit> {
    /**
     * The dialog always closes first, and a null result just completes the frame.
     */
    override fun invoke(t: EnFun?) {
        dialog.close()
        t?.apply {
            if(pars.isEmpty())
            {
                frame.listener?.onCommit(EgFun().also { it.updateName(name); it.returnType = returnType }, this)
            }else{
                frame.addItem(frame.createListItem(this, SuperData()))
                // A function with parameters stays open for filling them in, so complete() is
                // skipped.
                return
            }
        }
        frame.listener?.complete()
    }
}
