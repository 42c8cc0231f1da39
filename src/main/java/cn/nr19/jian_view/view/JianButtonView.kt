/*
 * Exposes a material button to scripts. Text, hint, font color, size, bold and italic each have a
 * getter and a setter marked for script calls. The setters keep plain fields (textcolor, bold,
 * italic) so the getters can return what was set, and every style change goes through upSize to
 * rebuild the typeface.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import kotlin.math.roundToInt

import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils

import com.google.android.material.button.MaterialButton

@SuppressLint("ViewConstructor")
class JianButtonView(context: Context):MaterialButton(context), JianView {

    override var ev  = JianViewObjectData()

    override fun getTypeName(): String {
        return "按钮"
    }

    override fun setPar(tag: String, value: Any):Any? {
        // Both names set the same text and return the view itself; any other name falls through to
        // the interface's default handling.
        if(tag == "标题" || tag == "文本" ){
            ul {
                setText(JianViewUtils.toText(value))
            }
            return this
        }
        return super.setPar(tag,value)
    }

    /**
     * textSize reads back in pixels, so it is divided by the scaled density to give the sp value
     * that the setter below assigns.
     */
    @JianFun
    fun 字体大小(): Int {
        return (textSize / resources.displayMetrics.scaledDensity).roundToInt()
    }

    @JianFun
    fun 字体颜色(): String {
        return textcolor
    }

    @JianFun
    fun 斜体(): Boolean {
        return italic
    }

    @JianFun
    fun 粗体(): Boolean {
        return bold
    }

    /**
     * Holds the color string exactly as it was passed to the setter, which is what the getter
     * returns; it stays empty until the setter runs.
     */
    var textcolor = ""

    @JianFun
    fun 字体颜色(@JianParName(name = "颜色") s: String) {
        ul {
            textcolor = s
            setTextColor(DimenUtils.parseColor(s))
        }
    }

    @JianFun
    fun 字体大小(@JianParName(name = "大小") s: Int) {
        ul {
            // The float setter takes sp, so 16 on a screen with scaled density 2 stores 32 px, and
            // the getter reads it back as 16.
            textSize = s.toFloat()
        }
    }

    var bold = false
    var italic = false

    @JianFun
    fun 粗体(@JianParName(name = "粗体") bold: Boolean) {
        this.bold = bold
        upSize()
    }

    @JianFun
    fun 斜体(@JianParName(name = "斜体") italic: Boolean) {
        this.italic = italic
        upSize()
    }

    @JianFun
    fun 提示(): String {
        return hint.toString()
    }

    @JianFun
    fun 文本(): String {
        return text.toString()
    }

    @JianFun
    fun 提示(@JianParName(name = "提示") s: String) {
        ul {
            hint = s
        }
    }

    @JianFun
    fun 文本(@JianParName(name = "文本") s: String) {
        ul {
            text = s
        }
    }

    /**
     * Combines both flags into one style, so turning bold on after italic gives BOLD_ITALIC
     * instead of dropping italic.
     */
    private fun upSize(){
        ul { typeface = Typeface.defaultFromStyle(
            if(bold&&italic) Typeface.BOLD_ITALIC
            else if(bold) Typeface.BOLD
            else if(italic) Typeface.ITALIC
            else Typeface.NORMAL
        ) }
    }

}
