/*
 * Wraps an AppCompat radio button as a scriptable visual element whose named properties set text,
 * size, style, alignment, line count and color. Bold and italic are kept as separate flags and
 * merged into one typeface, so setting either flag keeps the other. getPar returns the text, the
 * size in sp and each style flag as "是" or "否". Other tags go to the inherited E3V handling.
 */
package cn.obsavan.apps.extend.e3.e3v
import cn.obsavan.apps.extend.ev.E3V

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.content.Context
import androidx.appcompat.widget.AppCompatRadioButton
import cn.obsavan.apps.extend.ev.EvBase
import cn.obsavan.apps.extend.widgets.EvConfig

/**
 * E3 可视化 · **单选框**：经典圆点单选（android RadioButton）。
 */
@SuppressLint("ViewConstructor")
class EvRadioButton(context: Context) : AppCompatRadioButton(context, null), E3V {

    override val typeName = "单选框"

    override fun v(): View = this

    override var ev = EvConfig()
    var bold = false
    var italic = false
    private fun applyTypeface() {
        typeface = Typeface.defaultFromStyle(
            when { bold && italic -> Typeface.BOLD_ITALIC; bold -> Typeface.BOLD
                   italic -> Typeface.ITALIC; else -> Typeface.NORMAL })
    }

    override fun setEditer2Sel(sel: Boolean) { EvBase.setEditer2Sel(this, sel) }

    fun isSpecial(): Boolean = false

    override fun setPar(tag: String, value: Any): Any? {
        when (tag) {
            "字体大小" -> ul { setTextSize(TypedValue.COMPLEX_UNIT_SP, toFloat(value)) }
            "粗体" -> ul { bold = toBoolean(value); applyTypeface() }
            "斜体" -> ul { italic = toBoolean(value); applyTypeface() }
            "标题", "文本" -> ul { text = toStr(value) }
            "对齐", "重力" -> ul { gravity = toGravity(value) }
            "最大行数" -> ul { isSingleLine = toInt(value) == 1; setLines(toInt(value)) }
            "字体颜色", "文本颜色" -> ul { setTextColor(toColor(value)) }
            else -> return super.setPar(tag, value)
        }
        return this
    }

    override fun getPar(tag: String): Any? {
        return when (tag) {
            "标题" -> text.toString()
            "文本" -> text.toString()
            "字体大小" -> textSize / resources.displayMetrics.scaledDensity
            "粗体" -> if (bold) "是" else "否"
            "斜体" -> if (italic) "是" else "否"
            else -> super.getPar(tag)
        }
    }
}
