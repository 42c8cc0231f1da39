/*
 * A floating-label text field that wraps an inner EditText and exposes it to the Jian scripting
 * layer. setPar handles tag-based parameters, @JianFun methods change text, hint, color, size,
 * input type and style, and @JianVar getters read those values back. Color and input type are kept
 * as the raw strings they were set with, because the EditText only stores converted values. Bold
 * and italic are stored as separate flags and merged by upSize into a single typeface.
 */
package cn.nr19.jian_view.view

import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.widget.EditText

import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils

class JianEdit2View(context: Context?): FloatLabeledEditText(context,null),JianView {
    override fun getTypeName(): String = "编辑框2"

    override var ev = JianViewObjectData()
    /**
     * This child holds the text, color, size, gravity and input type; init adds it to the outer
     * view.
     */
    val mText: EditText = EditText(context)
    /**
     * Holds the raw color string given to 字体颜色, so the getter returns it unchanged rather than the
     * converted int.
     */
    var textcolor:String = ""
    var italic   = false
    var bold = false
    /**
     * Holds the raw type name given to 输入类型; the mapping to InputType flags happens only when it
     * is set.
     */
    var inputtype: String = ""
    init {
        addView(mText)
    }

    /**
     * "标题" converts any value with JianViewUtils.toText but, unlike 文本, leaves the cursor where it
     * is; handled tags return this, and other tags fall through to the JianView default.
     */
    override fun setPar(tag: String, value: Any): Any? =
        when(tag){
            "标题" -> {
                ul {
                    mText.setText(JianViewUtils.toText(value))
                }
                this
            }
            "重力",
            "对齐" -> {
                ul {
                    mText.setGravity(JianViewUtils.toGravity(value))
                }
                this
            }

            else -> super.setPar(tag, value)
        }

    @JianFun
    fun 斜体(@JianParName(name = "斜体") italic: Boolean) { this.italic=italic; upSize() }

    @JianFun
    fun 粗体(@JianParName(name = "粗体") bold: Boolean) { this.bold=bold; upSize() }

    @JianFun
    fun 字体大小(@JianParName(name = "大小") i: Int) {
        ul {
            mText.setTextSize(i.toFloat())
        }
    }

    @JianFun
    fun 字体颜色(@JianParName(name = "颜色") s: String) {
        ul {
            textcolor=s
            mText.setTextColor(DimenUtils.toColor(s))
        }
    }

    @JianFun
    fun 提示(@JianParName(name = "提示") s: String) {
        ul {
            // Sets the outer view's hint as well as the inner one, so the 提示 getter reads it back.
            hint=s
            mText.hint = s
        }
    }

    @JianFun
    fun 文本(@JianParName(name = "文本") s: String) {
        ul {
            mText.setText(s)
            // Moves the cursor past the last character; for "abc" it is placed at index 3.
            mText.setSelection(s.length)
        }
    }

    @JianFun
    fun 输入类型(@JianParName(name = "类型") s: String) {
        ul {
            inputtype=s
            // For example, "数字密码" gives the number class with the password variation, and any
            // unrecognised name falls back to the plain text class.
            mText.inputType = when(JianViewUtils.toText(s)){
                "密码" -> InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                "数字" -> InputType.TYPE_CLASS_NUMBER
                "数值" -> InputType.TYPE_CLASS_NUMBER
                "日期" -> InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
                "日期时间" -> InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_NORMAL
                "时间" -> InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME
                "只读" -> InputType.TYPE_NULL
                "密码可见" -> InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                "数字密码" -> InputType.TYPE_NUMBER_VARIATION_PASSWORD or InputType.TYPE_CLASS_NUMBER
                "手机号码" -> InputType.TYPE_CLASS_PHONE
                else ->InputType.TYPE_CLASS_TEXT
            }
        }
    }

    /**
     * Four cases: both flags give BOLD_ITALIC, one flag gives BOLD or ITALIC, and neither gives
     * NORMAL, always in the default family.
     */
    private fun upSize(){
        ul {
            mText.setTypeface(Typeface.defaultFromStyle(if(bold){if(italic){ Typeface.BOLD_ITALIC}else Typeface.BOLD}else{if(italic){Typeface.ITALIC}else Typeface.NORMAL}))
        }
    }

    @JianFun
    override fun 可视(可视: Boolean):Any=super.可视(可视)

    @JianVar
    fun 文本(): String = mText.text.toString()

    /**
     * Returns the same text as 文本.
     */
    @JianVar
    fun 标题(): String = mText.text.toString()

    @JianVar
    fun 提示(): String = hint.toString()

    @JianVar
    fun 字体颜色(): String = textcolor

    /**
     * textSize is in pixels, while 字体大小 sets sp, so it is converted back to sp.
     */
    @JianVar
    fun 字体大小(): Int = Math.round(mText.textSize / resources.displayMetrics.scaledDensity)

    @JianVar
    fun 输入类型(): String = inputtype

    @JianVar
    fun 斜体(): Boolean = italic

    @JianVar
    fun 粗体(): Boolean = bold

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(s: String) { super.对齐(s) }

    @JianFun
    override fun 刷新视图(): Boolean {
        刷新视图(true)
        return true
    }
}
