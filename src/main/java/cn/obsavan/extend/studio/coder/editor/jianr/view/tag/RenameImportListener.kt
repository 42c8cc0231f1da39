/*
 * Click callback for editing an IMPORT node's alias. With an empty path it shows a hint; otherwise
 * it opens the view's edit dialog with a SetImportNameListener that writes the new alias.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.Node

class RenameImportListener(
    private val obj: Node,
    private val nodeView: JianNodeDataView,
    private val textView: TextView
):(View) -> Unit{
    override fun invoke(it: View) {
        // An alias can be edited only after a referenced file has been chosen.
        if((obj as IMPORT).getPath().isEmpty()){
            DiaUtils.showText("请先选择引用文件再修改别名！")
        }else{
            val l = SetImportNameListener(obj,textView)
            nodeView.showEditViewDialog(textView,l)
        }
    }
}
