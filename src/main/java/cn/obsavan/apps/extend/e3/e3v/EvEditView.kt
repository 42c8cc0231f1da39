/*
 * Lets an AppCompatEditText be driven by string-keyed properties through E3V. setPar turns each
 * known tag into a change of text, hint, gravity, typeface, size, colour or input type, and passes
 * any other tag to the E3V default. getPar reads a subset of these back. Bold and italic are kept
 * as two flags because a single typeface has to carry both.
 */
package cn.obsavan.apps.extend.e3.e3v
import cn.obsavan.apps.extend.ev.E3V

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatEditText
import cn.obsavan.utils.DimenUtils
import cn.obsavan.apps.extend.widgets.EvConfig

@SuppressLint("ViewConstructor")
class EvEditView(context: Context):AppCompatEditText(context, null),E3V {
    override var ev=EvConfig()

    override fun v(): android.view.View = this

    /**
     * Both flags feed every typeface rebuild, so setting 粗体 after 斜体 keeps the italic; getPar
     * reports each one as 是 or 否.
     */
    var bold = false
    var italic = false

    /**
     * 属性
     */
    override fun setPar(tag:String,value:Any):Any?{
        when(tag){
            "对齐","重力"->ul { gravity = toGravity(value) }
            "文本","标题"->ul { setText(toStr(value));}
            "提示"->ul { hint = toStr(value) }
            "斜体"->ul {
                italic = toBoolean(value)
                ul {
                    // Combines both flags. For example, italic true with bold already true gives
                    // BOLD_ITALIC, with bold false it gives ITALIC, and both false give NORMAL.
                    typeface = Typeface.defaultFromStyle(
                        if (bold && italic) Typeface.BOLD_ITALIC else if (bold) Typeface.BOLD else if (italic) Typeface.ITALIC else Typeface.NORMAL)
                }
            }
            "粗体"->ul {
                bold = toBoolean(value)
                ul {
                    typeface = Typeface.defaultFromStyle(
                        if (bold && italic) Typeface.BOLD_ITALIC else if (bold) Typeface.BOLD else if (italic) Typeface.ITALIC else Typeface.NORMAL)
                }
            }
            "字体大小"->ul { setTextSize(TypedValue.COMPLEX_UNIT_SP,toFloat(value)) }
            "字体颜色"->ul { setTextColor(toColor(value)) }
            "输入模式"->ul {
                val value=toStr(value)
                // Unlisted mode names fall back to TYPE_CLASS_TEXT; 只读 uses TYPE_NULL, and 数值 gets
                // the same class as 数字.
                val v= when (value) {
                    "数字" -> InputType.TYPE_CLASS_NUMBER
                    "手机号码" -> InputType.TYPE_CLASS_PHONE
                    "日期" -> InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
                    "时间" -> InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME
                    "日期时间" -> InputType.TYPE_CLASS_DATETIME
                    "数字密码" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    "密码" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    "密码可见" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    "数值" -> InputType.TYPE_CLASS_NUMBER
                    "只读" -> InputType.TYPE_NULL
                    else -> InputType.TYPE_CLASS_TEXT
                }
                setInputType(v)
            }
            else->return super<E3V>.setPar(tag,value)
        }
        // Handled tags return the view itself; unhandled tags return whatever the E3V default
        // returns.
        return this
    }

    override fun getPar(tag: String): Any? {
        return when(tag){
            "文本","标题" -> text.toString()
            "提示"->hint
            "字体大小" -> DimenUtils.pxToSp(textSize.toInt())
            "斜体"->if(italic) "是" else "否"
            "粗体"->if(bold) "是" else "否"
            else -> super<E3V>.getPar(tag)
        }
    }
    override fun isContainer(): Boolean {
        return false
    }

    override val typeName: String="编辑框"
}
