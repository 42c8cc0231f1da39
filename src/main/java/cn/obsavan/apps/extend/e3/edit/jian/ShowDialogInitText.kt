/*
 * Does the same setup as ShowDialogInit, but uses ShowListenerTwo. The initial selection comes
 * from parsing a name rather than from an object.
 */
package cn.obsavan.apps.extend.e3.edit.jian

import cn.obsavan.utils.UDialog
import cn.obsavan.apps.extend.e3.eobj.SuperData
import cn.obsavan.apps.extend.e3.eobj.JianObj2

internal class ShowDialogInitText(
    val root: KrJianObjSelDialogUtils.Frame,
    val stat: SuperData,
    val dataType: Int,
    val defName: String,
    val callbackListener: Function2<JianObj2, JianObj2?, Unit>,
    val utils: KrJianObjSelDialogUtils
): Function1<UDialog.TouchDismissDialog, Unit> {

    override fun invoke(dialog: UDialog.TouchDismissDialog) {
        root.listener = ShowListenerTwo(callbackListener, dialog, root, utils)
        root.show(stat, dataType)
        // This parses defName as text even when it has no dot, unlike ShowDialogInit.
        root.loadFromText(defName)
    }
}
