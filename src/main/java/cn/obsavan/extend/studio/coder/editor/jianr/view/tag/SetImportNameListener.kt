/*
 * String callback that writes the new alias into the IMPORT node and shows the same text in the
 * label.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.widget.TextView
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.Node

class SetImportNameListener(
    private val obj: Node,
    private val textView: TextView
):(String) -> Unit{
    override fun invoke(it:String){
        (obj as IMPORT).setName(it)
        textView.text = it
    }
}
