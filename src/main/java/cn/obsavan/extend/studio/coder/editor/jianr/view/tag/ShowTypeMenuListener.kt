/*
 * Click callback that opens a small radio list of three type names at the clicked view's screen
 * position. The choice, the names and that position go to TypeSelectListener, which can reuse the
 * position for a file picker.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.token.Node

class ShowTypeMenuListener(
    private val obj: Node,
    private val textView: TextView,
    private val nodeView: JianNodeDataView
):(View) -> Unit{
    override fun invoke(it:View){
        val x = DimenUtils.getViewX(it)
        val y = DimenUtils.getViewY(it)
        val objs = listOf("功能类","视图组","插件")
        val listener = TypeSelectListener(obj,objs,textView,nodeView,x,y)
        DiaUtils.showRadioMiniStrings(x,y,listener,*objs.toTypedArray<String>())
    }
}
