/*
 * Wraps a Material checkbox as an E3V component whose properties are set and read by Chinese tag
 * names. setPar passes each known tag to a view change inside ul and returns the view itself,
 * while unknown tags go to the E3V default. getPar reads the same tags back. Bold and italic are
 * kept as two flags so that applyTypeface can rebuild the style from both after either one
 * changes.
 */
package cn.obsavan.apps.extend.e3.e3v
import cn.obsavan.apps.extend.ev.E3V

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import com.google.android.material.checkbox.MaterialCheckBox
import cn.obsavan.apps.extend.widgets.EvConfig

/** “多选框”（Material Checkbox） */
@SuppressLint("ViewConstructor")
class EvCheckbox(context: Context) : MaterialCheckBox(context, null), E3V {
    override var ev = EvConfig()
    override val typeName = "多选框"
    override fun v() = this

    override fun isContainer(): Boolean = false

    // 粗体 / 斜体：保留各自状态，变更后重设字体样式
    var bold = false
    /**
     * Both flags are kept because the typeface is rebuilt from the pair, so setting italic after
     * bold keeps the bold.
     */
    var italic = false

    /**
     * A handled tag returns the view itself. Any other tag returns whatever the E3V default gives.
     */
    override fun setPar(tag: String, v: Any): Any? {
        when (tag) {
            "标题", "文本" -> ul { text = toStr(v) }
            "粗体" -> ul { bold = toBoolean(v); applyTypeface() }
            "斜体" -> ul { italic = toBoolean(v); applyTypeface() }
            "重力", "对齐" -> ul { gravity = toGravity(v) }
            // 字体大小：数字 = sp
            "字体大小" -> ul { setTextSize(TypedValue.COMPLEX_UNIT_SP, toFloat(v)) }
            // 字体颜色 / 文本颜色
            "字体颜色", "文本颜色" -> ul { setTextColor(toColor(v)) }
            // 最大行数 N → lines（1 = 单行）
            "最大行数" -> ul { setSingleLine(toInt(v) == 1); setLines(toInt(v)) }
            else -> return super.setPar(tag, v)
        }
        return this
    }

    /**
     * Bold and italic read back as 是/否. Font size reads back in the sp given to setProp.
     */
    override fun getPar(tag: String): Any? = when (tag) {
        "标题", "文本" -> text.toString()
        "粗体" -> if (bold) "是" else "否"
        "斜体" -> if (italic) "是" else "否"
        "字体大小" -> textSize / resources.displayMetrics.scaledDensity
        else -> super.getPar(tag)
    }

    /**
     * Both flags together give BOLD_ITALIC. defaultFromStyle always uses the default font family,
     * so this replaces any custom typeface set earlier.
     */
    private fun applyTypeface() {
        setTypeface(when {
            bold && italic -> Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
            bold -> Typeface.defaultFromStyle(Typeface.BOLD)
            italic -> Typeface.defaultFromStyle(Typeface.ITALIC)
            else -> Typeface.defaultFromStyle(Typeface.NORMAL)
        })
    }
}
