/*
 * Shows a CodeView in a bottom dialog and asks it for code. When the code listener fires, it
 * closes the dialog and passes non-null code to the callback.
 */
package cn.obsavan.extend.studio.utils

import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.fv.CodeView
import cn.obsavan.ativitity.ActivityContext

class CreateFunWidget(
    private val callback:(code:String)->Unit
):(ActivityContext) -> Unit {

    override fun invoke(p1: ActivityContext) {
        val code = CodeView(p1)

        Widget.showBottomDialog(code,false, -1, -1) { d ->

            code.setGetCodeListener {code ->
                d.close()
                if (code != null) callback(code)
            }
            // Called after the listener is set, so the reply has a receiver.
            code.requestCode()
        }
    }
}
