/*
 * Runs when the selection dialog appears. It attaches a ShowListenerOne that forwards commits and
 * dismisses this dialog on completion. It then shows the frame for the given data and type, and
 * preselects the current object if there is one.
 */
package cn.obsavan.apps.extend.e3.edit.jian

import cn.obsavan.utils.UDialog
import cn.obsavan.apps.extend.e3.eobj.SuperData
import cn.obsavan.apps.extend.e3.eobj.EgFun
import cn.obsavan.apps.extend.e3.eobj.EgVar
import cn.obsavan.apps.extend.e3.eobj.JianObj2

internal class ShowDialogInit(
    val root: KrJianObjSelDialogUtils.Frame,
    val cData: SuperData,
    val type: Int,
    val curObj: JianObj2?,
    val callbackListener: Function2<JianObj2, JianObj2?, Unit>,
    val utils: KrJianObjSelDialogUtils
): Function1<UDialog.TouchDismissDialog, Unit> {

    override fun invoke(dialog: UDialog.TouchDismissDialog) {
        root.listener = ShowListenerOne(callbackListener, dialog, root, utils)
        root.show(cData, type)
        // When curObj is null, nothing is preselected.
        curObj?.also {
            // For an EgFun or EgVar, a name containing a dot (such as "a.b") is parsed as text by
            // loadFromText. Plain names, and objects of any other type, are selected directly.
            when (curObj) {
                is EgFun -> {
                    if (curObj.name.contains(".")) {
                        root.loadFromText(curObj.name)
                    } else {
                        root.selectObj(curObj)
                    }
                }
                is EgVar -> {
                    if (curObj.name.contains(".")) {
                        root.loadFromText(curObj.name)
                    } else {
                        root.selectObj(curObj)
                    }
                }
                else -> {
                    root.selectObj(curObj)
                }
            }
        }
    }
}
