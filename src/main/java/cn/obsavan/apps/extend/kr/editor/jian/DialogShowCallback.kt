/*
 * Runs once the dialog has been created. It installs a frame listener whose onApply forwards to
 * callbackListener and whose complete dismisses the dialog and clears the listener. It then loads
 * the data for cData and type, and finally displays curObj. Because complete sets the listener to
 * null, later listener?. calls from the frame become no-ops.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import cn.obsavan.utils.UDialog.TouchDismissDialog
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.extend.e3.eobj.EObj
import cn.obsavan.apps.extend.e3.eobj.FunCallObj
import cn.obsavan.apps.extend.e3.eobj.JianPathObj

/**
 * 弹层创建完成后：装好回调、载入数据，并按 curObj 回显。
 */
internal class DialogShowCallback(
    private val root: KrJianObjSelDialogUtils.Frame,
    private val cData: ClassAttr,
    private val type: Int,
    private val curObj: EObj?,
    private val callbackListener: (EObj, EObj?) -> Unit,
    private val utils: KrJianObjSelDialogUtils,
) : (TouchDismissDialog) -> Unit {

    override fun invoke(dialog: TouchDismissDialog) {
        root.listener = object : KrJianObjSelDialogUtils.Frame.FrameListener {
            override fun onApply(par0: EObj, i: EObj?) {
                callbackListener.invoke(par0, i)
            }

            // The frame reads the context through the listener, so it comes from utils rather than
            // being held by the frame.
            override fun getJianContext(): JianContext = utils.jianContext

            override fun complete() {
                dialog.dismiss()
                // Once this is null, the item-click and child-parameter handlers' listener?. calls
                // apply nothing.
                root.listener = null
            }
        }
        root.loadJianData(cData, type)
        // A dotted name or path, such as "a.b", is loaded as text, while a plain "f" goes to
        // showObj. A null curObj leaves only the loaded data showing.
        when (curObj) {
            is FunCallObj -> {
                val b = curObj.name
                if (b.contains(".")) {
                    root.loadFromText(b)
                } else {
                    root.showObj(curObj)
                }
            }

            is JianPathObj -> {
                val b = curObj.path
                if (b.contains(".")) {
                    root.loadFromText(b)
                } else {
                    root.showObj(curObj)
                }
            }

            null -> {}
            else -> root.showObj(curObj)
        }
    }
}
