/*
 * Adapts a CardListener to JianContext. Text display and string editing are handed to the host's
 * dialogs, while the node and name queries read the host's current state.
 */
package cn.obsavan.extend.studio.mk.listener

import cn.obsavan.extend.studio.coder.CodeItem
import cn.obsavan.extend.studio.coder.editor.jianr.JianContext
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode

/** [JianContext] that forwards its requests to a [CardListener]. */
class MkJianContext(
    val host:CardListener
):JianContext {

    override fun showText(xlt: Float, ylt: Float, title: String, pt: Function1<*, *>, font: Boolean) {
        host.showTextDialog(pt, xlt, ylt, title);
    }

    override fun editString(str: String, callback: (String) -> Unit) {
        // The string is wrapped as an ENode.str CodeItem, and only the edited item's value is
        // passed back.
        val code = CodeItem(ENode.str, str);
        host.showCodeEditor(code,null){
            callback.invoke(it.value);
        };
    }

    override fun getCurrentNode(): LeiNode {
        // Falls back to a new empty LeiNode when the host has none.
        return host.currentLeiNode() ?: LeiNode();
    }

    override fun getCurrentName(): String {
        // Requires host.currentListener() to be non-null, or the !! throws NullPointerException.
        return host.currentListener()!!.currentName()
    }

    override fun insertJ2Node(xlt: Float, ylt: Float, superData: LeiNode, p: J2Node, callback: (J2Node) -> Unit) {
    }


}
