/*
 * Opens a popup selector next to a screen point and reports the user's choice back to the caller.
 * The vertical position is adjusted first. The popup's callback forwards each replacement to
 * callbackListener and closes the dialog on completion. The current node is then preselected: a
 * call or variable whose name starts with "." is matched by name, and any other non-null node is
 * matched as a whole.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.content.Context
import app.script.ast.CallExpr
import app.script.ast.ScriptNode
import app.script.ast.VarNode
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.DimenUtils

class JianObjectSelectDialog(
    private val context: Context,
    private val objType: Int,
    jianListListener: JianEditViewContext,
) {
val editContext: JianEditViewContext = jianListListener

fun show(
	x: Float,
	y: Float,
	curObj: ScriptNode?,
	cData: ClassAttr,
	type: Int,
	callbackListener: (ScriptNode, ScriptNode?) -> Unit,
) {
    // When y is below the 60dp mark from the top, the popup is raised by 50dp. At a density where
    // 60dp is 180px and 50dp is 150px, y=200 becomes 50, and y=150 stays as it is.
    var yy = y
    if(yy > DimenUtils.dp2px(60))
        yy -= DimenUtils.dp2px(50)
    val view = JianObjSelectView(context)
    // The width comes from objType through Widget.resolveSize. The height argument -2 is the
    // Android WRAP_CONTENT value.
    Widget.showUDialog(view,x,yy, Widget.resolveSize(objType,-7), -2) { dialog ->

        view.listener = object : EditCallback {
            override fun getContext(): JianEditViewContext {
                return editContext
            }

            override fun replaceItem(old: ScriptNode, aNew: ScriptNode?) {
                callbackListener.invoke(old,aNew)
            }

            override fun complete() {
                // The dialog is dismissed before the listener is cleared, so the view keeps no
                // reference to this callback after it closes.
                dialog.dismiss()
                view.listener = null
            }

        }
        view.setData(cData,type)
        // When curObj is null, nothing is preselected.
        if(curObj is CallExpr){
            if(curObj.name.startsWith(".")){
                view.setCurrentName(curObj.name)
            }else{
                view.setCurrent(curObj)
            }
        }else if(curObj is VarNode){
            if(curObj.name.startsWith(".")){
                view.setCurrentName(curObj.name)
            }else{
                view.setCurrent(curObj)
            }
        }else if(curObj != null){
            view.setCurrent(curObj)
        }
    }
}
}
