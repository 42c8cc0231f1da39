/*
 * Handles list-item clicks in the frame. The id -11 opens a function picker in a bottom dialog,
 * and any other item is selected directly. When a function is picked, one with parameters is
 * handed back to the frame for parameter editing and the frame stays open. A function without
 * parameters becomes a FunCallObj that is applied, after which the frame completes.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import android.content.Context
import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.fv.FvE3Help
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.extend.e3.eobj.FunCallObj
import cn.obsavan.apps.extend.e3.eobj.FunDefObj

/**
 * 列表项点击：id 为 -11 时打开功能帮助页选择函数，其余直接选中该项
 */
internal class FrameItemClick(
    private val context: android.content.Context,
    private val frame: KrJianObjSelDialogUtils.Frame
) : Function3<View?, Int, ListItem, Unit> {

    override fun invoke(view: View?, i: Int, item: ListItem) {
        if (item.id == -11) {
            val dia = FvE3Help(context)
            Widget.showBottomDialog(dia, false, -1, -1) { dialog ->
                val name = App.str(R.string.功能)
                dia.onSelAction = callback@{ funDef: FunDefObj? ->
                    dialog.dismiss()
                    // 有参数的函数需先编辑参数
                    if (funDef != null && funDef.pars.size != 0) {
                        // This returns before complete, so the frame stays open and the user edits
                        // the parameters next.
                        frame.selectItem(frame.createItem(funDef, ClassAttr()))
                        return@callback
                    }
                    if (funDef != null) {
                        frame.listener?.let { listener ->
                            val call = FunCallObj()
                            call.setFunName(funDef.name)
                            call.returnType = funDef.returnType
                            // The picked definition is passed as the second argument alongside the
                            // call object.
                            listener.onApply(call, funDef)
                        }
                    }
                    // This also runs when funDef is null, which closes the frame without applying
                    // anything.
                    frame.listener?.complete()
                }
                dia.setName(name)
                // The picker is put into plain (non-select) mode and its history is cleared before
                // load, so it starts fresh each time.
                dia.listView.getAdapater().selectMode = false
                dia.listView.refresh()
                dia.btnBack.setImageResource(R.mipmap.x)
                dia.history.clear()
                dia.load()
            }
            return
        }
        // Throws ClassCastException if the item is not a Frame.ListItem.
        frame.selectItem(item as KrJianObjSelDialogUtils.Frame.ListItem)
    }
}
