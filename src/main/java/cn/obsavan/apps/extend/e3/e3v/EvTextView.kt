/*
 * Wraps an AppCompatTextView as a scriptable E3V view with the same tag-driven setters as the
 * switch view, plus getters that report state back to scripts. setPar applies a change and returns
 * the view, deferring unknown tags to the E3V default. getPar answers text, style flags, size and
 * hint itself and passes the rest on.
 */
package cn.obsavan.apps.extend.e3.e3v
import cn.obsavan.apps.extend.ev.E3V

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import cn.obsavan.apps.extend.widgets.EvConfig

@SuppressLint("ViewConstructor")
class EvTextView(context: Context): AppCompatTextView(context, null), E3V {
    var bold = false
    var italic = false
    override var ev = EvConfig()

    /**
     * Combines the two flags into one style, so "粗体" and then "斜体" give BOLD_ITALIC; setting
     * either flag to false keeps the other.
     */
    private fun updateTypeface() {
        typeface = Typeface.defaultFromStyle(
            when {
                bold && italic -> Typeface.BOLD_ITALIC
                bold -> Typeface.BOLD
                italic -> Typeface.ITALIC
                else -> Typeface.NORMAL
            }
        )
    }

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
                isSingleLine = toInt(value) == 1
                setLines(toInt(value))
            }
            else -> return super.setPar(tag, value)
        }
        return this
    }

    override fun getPar(tag: String): Any? {
        return when (tag) {
            "文本", "标题" -> text.toString()
            "斜体" -> if (italic) "是" else "否"
            "粗体" -> if (bold) "是" else "否"
            "字体大小" -> textSize / resources.displayMetrics.scaledDensity
            "提示" -> hint
            else -> super.getPar(tag)
        }
    }

    override val typeName: String
        get() = "文本框"

    override fun isContainer(): Boolean {
        return false
    }

    override fun v(): View = this
}
