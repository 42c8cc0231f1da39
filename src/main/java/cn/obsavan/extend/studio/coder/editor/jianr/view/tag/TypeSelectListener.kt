/*
 * Applies a type menu choice, by index, to an InNode's path and to its label.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.widget.TextView
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.Node

class TypeSelectListener(
    private val obj:Node,
    private val types:List<String>,
    private val textView: TextView,
    private val nodeView: JianNodeDataView,
    private val x: Float,
    private val y: Float
):(Int) -> Unit{
    override fun invoke(it:Int){
        when(it){
            // Indices 0 and 1 copy the name from types, so types must hold at least two entries;
            // with the three-entry menu, 1 sets the second name.
            0,1 ->{
                (obj as InNode).setPath(types[it])
                textView.text = (obj as InNode).getPath()
            }
            // From index 2 on, the list is ignored and fixed text or a file picker is used.
            2 ->{
                textView.text = "线性面板"
                (obj as InNode).setPath("线性面板")
            }
            3 ->{
                textView.text = "插件"
                (obj as InNode).setPath("插件")
            }
            // Opens a jian file picker at the stored menu position, and SetPathListener applies
            // the path once one is picked. jianCtx must be non-null here.
            4 ->{
                val listener = SetPathListener(textView,obj)
                nodeView.jianCtx!!.selectFile(x,y,"jian", listener,false)
            }

        }
    }
}
