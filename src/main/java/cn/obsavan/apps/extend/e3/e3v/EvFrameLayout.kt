/*
 * Wraps a FrameLayout, whose children stack over each other, as an E3 visual widget; its gFun
 * takes the 添加视图 call and hands all other calls to E3V's default gFun.
 */
package cn.obsavan.apps.extend.e3.e3v

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptCall
import cn.obsavan.apps.extend.widgets.EvConfig

/**
 * E3 可视化 · **帧布局**：子视图层叠摆放的容器。
 */
@SuppressLint("ViewConstructor")
class EvFrameLayout(context: Context) : FrameLayout(context), E3V {

    override val typeName = "FrameLayout"

    override fun v(): View = this

    override var ev = EvConfig()


    override fun gFun(runData: LocalScope, fn: ScriptCall): Any? {
        if (fn.name == "添加视图") {
            val item = fn.singleArg
            // Like EvLinearLayout: a non-View argument adds nothing and yields null.
            if (item !is View) return null
            ul { addView(item) }
            // True marks a completed add, unlike the null returned when the argument is not a
            // View.
            return true
        }
        return super.gFun(runData, fn)
    }
}
