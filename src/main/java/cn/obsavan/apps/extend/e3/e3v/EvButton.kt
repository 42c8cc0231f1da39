/*
 * Script-configurable Material button whose getPar and setPar map named property tags onto the
 * view, delegating unknown tags to E3V's implementation. Bold and italic live in two flags that
 * updateTypeface merges into one typeface whenever either changes. Text and title address the same
 * button text.
 */
package cn.obsavan.apps.extend.e3.e3v
import cn.obsavan.apps.extend.ev.E3V

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import com.google.android.material.button.MaterialButton
import cn.obsavan.apps.extend.widgets.EvConfig

@SuppressLint("ViewConstructor")
class EvButton(context: Context) : MaterialButton(context, null), E3V {
    override var ev = EvConfig()

    var italic = false
    var bold = false

    override val typeName: String get() = "按钮"

    companion object {
        /**
         * Maps both flags to one of four styles; for example, bold true and italic false gives
         * BOLD. Reapplying after each change keeps the other flag's setting.
         */
        fun updateTypeface(btn: EvButton) {
            btn.typeface = Typeface.defaultFromStyle(
                when {
                    btn.bold && btn.italic -> Typeface.BOLD_ITALIC
                    btn.bold -> Typeface.BOLD
                    btn.italic -> Typeface.ITALIC
                    else -> Typeface.NORMAL
                }
            )
        }
    }

    override fun getPar(tag: String): Any? {
        return when (tag) {
            "粗体" -> {
                // Flags are reported as the strings 是/否, not booleans.
                if (bold) "是" else "否"
            }
            "斜体" -> {
                if (italic) "是" else "否"
            }
            "字体大小" -> {
                // textSize reports pixels; it is read back in the sp that setProp takes.
                textSize / resources.displayMetrics.scaledDensity
            }
            "文本" -> {
                text.toString()
            }
            "标题" -> {
                text.toString()
            }
            else -> {
                super.getPar(tag)
            }
        }
    }

    override fun setPar(tag: String, value: Any): Any? {
        when (tag) {
            "粗体" -> ul {
                bold = toBoolean(value)
                updateTypeface(this)
            }
            "斜体" -> ul {
                italic = toBoolean(value)
                updateTypeface(this)
            }
            "重力", "对齐" -> ul {
                gravity = toGravity(value)
            }
            "文本", "标题" -> ul {
                text = toStr(value)
            }
            "字体颜色", "文本颜色" -> ul {
                setTextColor(toColor(value))
            }
            "字体大小" -> ul {
                // The value is taken as sp, matching the conversion in getPar.
                setTextSize(TypedValue.COMPLEX_UNIT_SP, toFloat(value))
            }
            "最大行数" -> ul {
                // A count of 1 also enables single-line mode; 3 gives three lines with single-line
                // off.
                isSingleLine = toInt(value) == 1
                setLines(toInt(value))
            }
            else -> {
                return super.setPar(tag, value)
            }
        }
        // Handled tags return the button itself; unhandled ones return whatever E3V's setPar
        // returns.
        return this
    }

    override fun isContainer(): Boolean = false

    override fun v(): View = this
}
