/*
 * Handles events from the dialog editor. Clicking the 视图 row opens a file picker and stores only
 * .mk or .e3v paths in that row. Confirming the dialog wraps the node in 对话框(...) and sends it as
 * a c_jian CodeItem.
 */
package cn.obsavan.extend.studio.utils

import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.coder.CodeItem
import cn.obsavan.extend.studio.searchengine.JianEditorUtils
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.EONNode
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class DialogSelectListener(
    private val callback:(code: CodeItem)->Unit,
    private val host:JianEditorUtils
): SelectDialogs.Listener {
    override fun onItemClick(downX: Float, downY: Float, lv: EdListView, i: Int, item: EdListItem) {
        // Rows with any other sign are ignored.
        when(item.sign) {
            "视图"-> {
                host.selectFile(downX,downY){
                    if(it.endsWith(".mk")||it.endsWith(".e3v")) {
                        item.value = it
                        // Redraws row i so the new value shows.
                        lv.re(i)
                    }else DiaUtils.toast("仅支持 mk/e3v 视图文件")
                }
            }
        }
    }

    override fun onNodeSelected(node: EONNode) {
        val node0 = CodeItem()
        node0.type = ENode.c_jian
        // The node's string form goes straight into the call text.
        node0.text = "对话框($node)"
        callback(node0)
    }

}
