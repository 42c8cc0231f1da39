/*
 * Wraps a LinearLayout as a scriptable visual element. setPar maps named properties to orientation
 * and gravity, and getPar reads the orientation back as text. gFun handles a script call that adds
 * a child view. Any other tag or call falls through to the inherited E3V handling.
 */
package cn.obsavan.apps.extend.e3.e3v
import cn.obsavan.apps.extend.ev.E3V

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptCall
import cn.obsavan.apps.extend.ev.EvBase
import cn.obsavan.apps.extend.widgets.EvConfig

/**
 * E3 可视化 · **线性面板**：水平 / 垂直线性容器。
 */
@SuppressLint("ViewConstructor")
class EvLinearLayout(context: Context) : LinearLayout(context), E3V {

    override val typeName = "线性面板"

    override fun v(): View = this

    override var ev = EvConfig()

    override fun setEditer2Sel(sel: Boolean) { EvBase.setEditer2Sel(this, sel) }

    fun isSpecial(): Boolean = false

    override fun setPar(tag: String, value: Any): Any? {
        when (tag) {
            "方向" -> ul {
                val v = toStr(value)
                // Only the exact text "垂直" selects vertical; any other value makes the layout
                // horizontal.
                if (v == "垂直") App.runWith { orientation = VERTICAL }
                else App.runWith { orientation = HORIZONTAL }
            }
            "对齐", "重力" -> ul { gravity = toGravity(value) }
            else -> return super.setPar(tag, value)
        }
        return this
    }

    override fun getPar(tag: String): Any? {
        return when (tag) {
            "方向" -> if (orientation == VERTICAL) "垂直" else "水平"
            else -> super.getPar(tag)
        }
    }

    override fun gFun(runData: LocalScope, fn: ScriptCall): Any? {
        if (fn.name == "添加视图") {
            val item = fn.singleArg
            // A non-View argument returns null and adds nothing; success returns true.
            if (item !is View) return null
            ul { addView(item) }
            return true
        }
        return super.gFun(runData, fn)
    }
}
