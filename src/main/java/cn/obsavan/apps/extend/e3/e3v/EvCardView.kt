/*
 * Wraps a CardView as an E3 visual widget: gFun handles the 添加视图 call itself by adding a View
 * argument, and passes every other call to E3V's default gFun.
 */
package cn.obsavan.apps.extend.e3.e3v

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.cardview.widget.CardView
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptCall
import cn.obsavan.apps.extend.widgets.EvConfig

/**
 * E3 可视化 · **卡片**：带圆角与阴影的容器。
 */
@SuppressLint("ViewConstructor")
class EvCardView(context: Context) : CardView(context), E3V {

    override val typeName = "CardView"

    override fun v(): View = this

    override var ev = EvConfig()


    override fun gFun(runData: LocalScope, fn: ScriptCall): Any? {
        if (fn.name == "添加视图") {
            val item = fn.singleArg
            // Like EvLinearLayout: a non-View argument adds nothing and yields null.
            if (item !is View) return null
            ul { addView(item) }
            // A successful add returns true, so scripts can tell it from the null of a rejected
            // argument.
            return true
        }
        return super.gFun(runData, fn)
    }
}
