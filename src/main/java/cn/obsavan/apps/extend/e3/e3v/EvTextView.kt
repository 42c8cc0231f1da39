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
    /**
     * Tracked separately so bold and italic combine into one style instead of overwriting each
     * other.
     */
    var bold = false
    var italic = false
    override var ev = EvConfig()

    private fun updateTypeface() {
        // Uses the default family, replacing any custom typeface.
        typeface = Typeface.defaultFromStyle(
            when {
                bold && italic -> Typeface.BOLD_ITALIC
                bold -> Typeface.BOLD
                italic -> Typeface.ITALIC
                else -> Typeface.NORMAL
            }
        )
    }

    /**
     * Handled tags return this; unknown tags fall back to the E3V default.
     */
    override fun setProperty(tag: String, value: Any): Any? {
        when (tag) {
            "文本", "标题" -> runOnUi { text = toText(value) }
            "字体大小" -> runOnUi { setTextSize(TypedValue.COMPLEX_UNIT_SP, toFloat(value)) }
            "字体颜色", "文本颜色" -> runOnUi { setTextColor(toColor(value)) }
            "粗体" -> runOnUi {
                bold = toBoolean(value)
                updateTypeface()
            }
            "斜体" -> runOnUi {
                italic = toBoolean(value)
                updateTypeface()
            }
            "重力", "对齐" -> runOnUi { gravity = toGravity(value) }
            "最大行数" -> runOnUi {
                setLines(toInt(value))
                // Only a count of 1 turns on single-line mode.
                isSingleLine = toInt(value) == 1
            }
            else -> return super.setProperty(tag, value)
        }
        return this
    }

    override fun getProperty(tag: String): Any? {
        // Flags read back as "是"/"否" strings, not booleans.
        return when (tag) {
            "文本", "标题" -> text.toString()
            "斜体" -> if (italic) "是" else "否"
            "粗体" -> if (bold) "是" else "否"
            "字体大小" -> textSize
            "提示" -> hint
            else -> super.getProperty(tag)
        }
    }

    override val typeName: String
        get() = "文本框"

    override fun isContainer(): Boolean {
        return false
    }

    override val defaultContainer: View
        get() = this
}
