/*
 * Implements CardListener for a KrJianHost, routing card-editor requests to the host's krListener,
 * its jianView and shared dialog helpers. tagItem returns krListener, and both editCode and the
 * string editor delegate to it. The variable and function pickers build label lists and show them
 * with DiaUtils.showListMenu at the given coordinates. The chosen label is mapped back by index
 * before callback runs.
 */
package cn.obsavan.extend.studio.searchengine

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.coder.CodeItem
import cn.obsavan.extend.studio.mk.listener.CardListener
import cn.obsavan.extend.studio.utils.SelectDialogs
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NVarNode

class KrMkListener(private val host: KrJianHost) : CardListener {
    override fun tagItem(): TagItem {
        return host.krListener
    }

    override fun showStringEditor(callback: (String) -> Unit, x: Float, y: Float, src: String) {
        host.krListener.editString(x,y,src,callback)
    }

    override fun showVarPicker(x: Float, y: Float, callback: (String) -> Unit) {
        // Only top-level NVarNode entries of the collected data are counted; names keep their
        // order, and duplicates are kept.
        val nodes = host.jianView.collectData().nodes
        val vars = ArrayList<String>()
        for (it in nodes) {
            if (it is NVarNode) {
                vars.add(it.name)
            }
        }

        if(vars.size == 0) {
            App.toast("未定义变量")
        }else {
            // The menu index maps back into vars, e.g. picking the second entry passes vars[1] to
            // callback.
            DiaUtils.showListMenu(x,y,{callback.invoke(vars[it])},*vars.toTypedArray())
        }

    }

    override fun showFunPicker(callback: (String) -> Unit, x: Float, y: Float, value: String) {
        val funs = ArrayList<String>()
        funs.addAll(listOf("读源码","打开","其它"))
        // The chosen label, one of the three fixed strings, is passed as the type to
        // SelectDialogs.show together with value, which delivers the final selection to callback.
        DiaUtils.showListMenu(x,y,{ p1 ->
            val ty = funs[p1]
            SelectDialogs.show(x,y,host.krListener,ty,value,callback)
        },*funs.toTypedArray())
    }

    override fun editCode(item: CodeItem, node: LeiNode?, callback: (CodeItem) -> Unit) {
        tagItem().edit(item,node,callback)
    }

    override fun showFunPickerDefault(x: Float, y: Float, callback: (String) -> Unit) {
        // Reorders the arguments and calls showFunPicker with an empty starting value.
        showFunPicker(callback,x,y, "")
    }

}
