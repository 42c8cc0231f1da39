package cn.obsavan.apps.extend.e3.e3v
import cn.obsavan.apps.extend.ev.E3V

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import u7.ButtonBase
import cn.obsavan.apps.extend.ev.EvBase
import cn.obsavan.apps.extend.widgets.EvConfig

/**
 * E3 可视化 · **单选框**：经典圆点单选（android RadioButton）。
 */
@SuppressLint("ViewConstructor")
class EvRadioButton protected constructor() : ButtonBase(null, null), E3V {

    override val typeName = "单选框"

    override fun asView(): View = this

    /**
     * Reading ev before it is assigned throws.
     */
    override lateinit var ev: EvConfig
    var bold = false
    var italic = false
    /**
     * The typeface holds both styles at once, so each setter rebuilds it from both flags; setting
     * one never clears the other.
     */
    private fun applyTypeface() {
        typeface = Typeface.defaultFromStyle(
            when { bold && italic -> Typeface.BOLD_ITALIC; bold -> Typeface.BOLD
                   italic -> Typeface.ITALIC; else -> Typeface.NORMAL })
    }

    override fun setFlag(state: Boolean) { EvBase.applyFlag(this, state) }

    override fun isSpecial(): Boolean = false

    /**
     * Handled setters are queued to the main thread, so this returns before the change is applied.
     */
    override fun setProp(tag: String, value: Any): Any? {
        when (tag) {
            "字体大小" -> postToMain { setTextSize(TypedValue.COMPLEX_UNIT_SP, asFloat(value)) }
            "粗体" -> postToMain { bold = asBool(value); applyTypeface() }
            "斜体" -> postToMain { italic = asBool(value); applyTypeface() }
            "标题", "文本" -> postToMain { text = asText(value) }
            "对齐", "重力" -> postToMain { gravity = asGravity(value) }
            "最大行数" -> postToMain { setLines(asInt(value)); isSingleLine = asInt(value) == 1 }
            "字体颜色", "文本颜色" -> postToMain { setTextColor(asColor(value)) }
            else -> return super.setProp(tag, value)
        }
        return this
    }

    /**
     * 字体大小 reads back textSize in pixels, not the sp value set; bold and italic read back as "是"
     * or "否".
     */
    override fun getProp(tag: String): Any? {
        return when (tag) {
            "标题" -> text.toString()
            "文本" -> text.toString()
            "字体大小" -> textSize
            "粗体" -> if (bold) "是" else "否"
            "斜体" -> if (italic) "是" else "否"
            else -> super.getProp(tag)
        }
    }
}
