/*
 * Applies a menu choice to an InheritDef and its label: indexes 0 and 1 set fixed names, and 2
 * asks for typed text.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.widget.TextView
import cn.obsavan.apps.App
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.e3.eobj.InheritDef
import cn.obsavan.apps.extend.e3.eobj.JianObj2

internal class ObjTypeSelectCallback(private val textView: TextView, private val obj: JianObj2, private val contentView: JianTagContentView, private val x: Float, private val y: Float) : (Int) -> Unit {
    override fun invoke(it: Int) {
        // Indexes outside 0 to 2 do nothing.
        when (it) {
            0 -> {
                // The label text comes from resources, while the stored name stays fixed.
                textView.text = App.getResString(R.string.插件)
                (obj as InheritDef).name = "插件"
            }
            1 -> {
                (obj as InheritDef).name = "线性面板"
                textView.text = "线性面板"
            }
            2 -> {
                // The listener must be set; NameInputCallback applies the typed name.
                contentView.listener!!.onAddText(x, y,"jian",
                    NameInputCallback(textView,obj)
                )
            }
        }
    }
}
