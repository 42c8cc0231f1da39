/*
 * Takes the function picked on the help page, closes the bottom dialog and passes the pick on to
 * the frame. A function with no parameters is committed at once as a call, and the frame's
 * listener then completes. A function with parameters becomes a new list item so its arguments can
 * be entered. A null pick only completes.
 */
package cn.obsavan.apps.extend.e3.edit.jian

import app.script.ast.FunctionDef
import cn.obsavan.page.ivue.BottomDialogFragment
import cn.obsavan.apps.extend.e3.eobj.SuperData
import cn.obsavan.apps.extend.e3.eobj.EgFun
import cn.obsavan.apps.extend.e3.eobj.EnFun
import cn.obsavan.apps.extend.e3.eobj.JianTagArg
import cn.obsavan.apps.extend.e3.eobj.JianTagType

internal class FrameHelpResultCallback(
    val dialog: BottomDialogFragment,
    val frame: KrJianObjSelDialogUtils.Frame
): Function1<FunctionDef?, Unit> {
    override fun invoke(fn: FunctionDef?) {
        dialog.dismiss()
        // the help page's function as the declaration the frame takes
        val t = fn?.let { f -> EnFun().apply {
            name = f.name
            returnType = f.returnType?.let { JianTagType(it.name) }
            f.params.forEach { pars.add(JianTagArg(it.name, JianTagType(it.type.name), null)) }
        } }
        t?.apply {
            if(pars.isEmpty())
            {
                // There are no arguments, so the committed call carries only the name and the
                // return type.
                frame.listener?.onCommit(EgFun().also { it.updateName(name); it.returnType = returnType }, this)
            }else{
                frame.addItem(frame.createListItem(this, SuperData()))
                // Returning here skips complete(), so the selection stays open while the arguments
                // are filled in.
                return
            }
        }
        frame.listener?.complete()
    }
}
