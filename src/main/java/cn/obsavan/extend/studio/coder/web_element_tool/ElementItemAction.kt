/*
 * Handles a tap on one row's action menu in the element tree of MkVarElementToolsView, with the
 * row fixed by position. The menu index picks the action: index 0 selects the row, 2 copies the
 * node's key or tag name, and 3 and 4 open the code editor for the node alone or for its whole
 * ancestor path.
 */
package cn.obsavan.extend.studio.coder.web_element_tool

import android.content.Context
import cn.obsavan.apps.App
import cn.obsavan.utils.StringUtils
import cn.obsavan.utils.DpUtils

class ElementItemAction(
    private val view: MkVarElementToolsView,
    private val position: Int,
    private val context: Context
) : (Int) -> Unit {
        override fun invoke(index: Int) {
            // If the row at position no longer exists, the tap does nothing.
            val line = view.listSelectElement.getItem(position) ?: return
            when(index){
                0 -> {
                    view.listSelectElement.select(position)
                }
                2 -> {
                    if(line.node.key != null){
                        DpUtils.copy(view.context,line.node.key)
                        App.toast(line.node.key)
                    }else{
                        // The pattern captures the word after "<". For a row text "<div id=a>",
                        // index 1 holds "div". The tag is copied only when the result has at least
                        // two entries.
                        StringUtils.regexGroups("${line.text}","<(\\w*)")?.run {
                            if (size > 1) {
                                DpUtils.copy(context,this[1])
                                App.toast("已复制：${this[1]}")
                            }
                        }
                    }
                }
                // The second argument of openCodeEditor is allNode. It is false here, so the code
                // covers only this node, and true in the next branch, so the code covers the path
                // from the root.
                3 -> {
                    val item = view.listSelectElement.getItem(position)!!
                    view.openCodeEditor(item.node,false)
                }
                4 -> {
                    val item = view.listSelectElement.getItem(position)!!
                    view.openCodeEditor(item.node,true)
                }
            }
        }

}
