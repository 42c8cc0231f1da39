/*
 * Adapts a KrJianHost to the JianContext interface. The current name comes from host.krListener.
 * The current node is built by loading freshly collected data into the view's existing nData and
 * appending the imports given at construction. Text display is delegated to KrHostUtils, and
 * string editing is routed through host.mkListener.editCode.
 */
package cn.obsavan.extend.studio.searchengine

import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.coder.CodeItem
import cn.obsavan.extend.studio.coder.editor.jianr.JianContext
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node

class KrJianEditorCallback(
    private val host: KrJianHost,
    private val imports: ArrayList<IMPORT>
) : JianContext {

    override fun getCurrentName(): String {
        return host.krListener.currentName()
    }

    override fun getCurrentNode(): LeiNode {
        val data = host.jianView.collectData()
        val dd = host.jianView.nData

        // nData is reused and returned rather than replaced: the collected data is loaded into it,
        // then every stored import is added to its imports.
        dd.reData(data)
        for (it in imports) {
            dd.imports.add(it)
        }

        return dd
    }

    /**
     * Forwards unchanged to the interface's default implementation.
     */
    override fun addNode(x: Float, y: Float, data: LeiNode, act: Node, callback: (Node) -> Unit) {
        super.addNode(x, y, data, act, callback)
    }

    override fun insertJ2Node(x: Float, y: Float, data: LeiNode, act: J2Node, callback: (J2Node) -> Unit) {

    }

    override fun showText(x: Float, y: Float, toString: String,callback: (Any?) -> Unit,
                          createDataView: Boolean
    ) {
        KrHostUtils.showText(x,y,host,toString,callback, createDataView)
    }

    override fun editString(str: String, callback: (String) -> Unit) {
        // Wraps str as a c_jian CodeItem with no node; the edited result reaches callback only if
        // its type is still c_jian, otherwise a toast is shown and callback is skipped.
        host.mkListener.editCode(CodeItem(ENode.c_jian, str),
            null,
            {  c ->
                if(c.type != ENode.c_jian) {
                    DiaUtils.toast("仅支持E3参数")
                    return@editCode
                }
                callback.invoke(c.value)
            }
        )
    }

}
