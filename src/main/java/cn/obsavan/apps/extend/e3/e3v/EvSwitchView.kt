/*
 * Exposes an Android Switch to the script layer through E3V, so string tags set or read widget
 * properties and script calls change the checked state. setPar matches a tag, applies the change
 * inside ul and returns the view itself, passing unknown tags to the E3V default. getPar and gFun
 * handle their own names the same way and defer the rest. Bold and italic live in two separate
 * flags so that updateTypeface can rebuild one combined style whichever flag was set last.
 */
package cn.obsavan.apps.extend.e3.e3v
import cn.obsavan.apps.extend.ev.E3V

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.Switch
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptCall
import cn.obsavan.apps.extend.widgets.EvConfig

@SuppressLint("UseSwitchCompatOrMaterialCode")
class EvSwitchView(context: Context) : Switch(context), E3V {

    var bold = false
    var italic = false

    override var ev = EvConfig()

    override fun setPar(tag: String, value: Any): Any? {
        when (tag) {
            "文本", "标题" -> ul { text = toStr(value) }
            "字体大小" -> ul { setTextSize(TypedValue.COMPLEX_UNIT_SP, toFloat(value)) }
            "字体颜色", "文本颜色" -> ul { setTextColor(toColor(value)) }
            "粗体" -> ul {
                bold = toBoolean(value)
                updateTypeface()
            }
            "斜体" -> ul {
                italic = toBoolean(value)
                updateTypeface()
            }
            "重力", "对齐" -> ul { gravity = toGravity(value) }
            "最大行数" -> ul {
                // A value of 1 turns on single-line mode and any other value turns it off;
                // setLines then fixes the height, so 3 gives a three-line label.
                isSingleLine = toInt(value) == 1
                setLines(toInt(value))
            }
            "选中" -> ul { isChecked = toBoolean(value) }
            else -> return super.setPar(tag, value)
        }
        return this
    }

    private fun EvSwitchView.updateTypeface() {
        // Both flags are read together, so setting "斜体" after "粗体" yields BOLD_ITALIC instead of
        // dropping bold.
        typeface = Typeface.defaultFromStyle(
            when {
                bold && italic -> Typeface.BOLD_ITALIC
                bold -> Typeface.BOLD
                italic -> Typeface.ITALIC
                else -> Typeface.NORMAL
            }
        )
    }

    override fun getPar(tag: String): Any? {
        return when (tag) {
            "选中" -> this.isChecked
            else -> super.getPar(tag)
        }
    }

    override fun gFun(runData: LocalScope, fn: ScriptCall): Any? {
        when (fn.name) {
            "开启", "关闭" -> {
                // Without arguments "开启" checks the switch and "关闭" unchecks it
                if (fn.args.size == 0) {
                    ul { isChecked = fn.name == "开启" }
                    return Unit
                }
            }
            else -> return super.gFun(runData, fn)
        }
        // Reached only when "开启" or "关闭" is called with arguments, so such calls change nothing
        // and return null rather than Unit.
        return null
    }

    override val typeName: String
        get() = "开关"

    override fun isContainer(): Boolean {
        return false
    }

    override fun v(): View = this
}
