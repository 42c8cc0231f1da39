/*
 * Wraps an Android Switch as a JianView whose properties are Chinese-named getter and setter
 * pairs, most of which hand straight to the JianView defaults. pFun answers 开启 and 关闭 itself
 * before falling back to the default handler. Text styling keeps its own state: the italic and
 * bold flags feed upSize, which rebuilds the typeface from both, and textcolor stores the colour
 * string so it can be read back. Setters that change the widget make their change inside ul.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.widget.Switch
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.JianView

@SuppressLint("UseSwitchCompatOrMaterialCode")
class JianSwitchView(context: Context) : Switch(context), JianView {

    override var ev: JianViewObjectData = JianViewObjectData()

    override fun onLoad(call: ((Int) -> Unit)?) {
        super.onLoad(call)
    }

    /**
     * With no arguments, 开启 checks the switch and 关闭 unchecks it, and the call returns whatever 选中
     * returns. Given any argument, either name returns false and is not passed on to super.pFun.
     */
    override fun pFun(data: JianLeiApi, name: String, pars: List<Any>): Any? {
        // 开启/关闭 are answered here; any other call goes to the default handler
        if(name == "开启" || name == "关闭") {
            return when {
                pars.isEmpty() -> {
                    选中(name == "开启")
                }
                else -> {
                    false
                }
            }
        }
        return super.pFun(data, name, pars)
    }

    override fun getPar(k: String, jian: JianLeiApi?): Any {
        return super.getPar(k, jian)
    }

    override fun setPar(k: String, v: Any): Any? {
        return super.setPar(k, v)
    }

    override fun getTypeName(): String {
        return "开关"
    }

    override fun addListener(k: String, n: J2Node, jian: JianLeiApi) {
        super.addListener(k, n, jian)
    }

    @JianVar
    override fun 标识(): String {
        return super.标识()
    }

    @JianFun
    override fun 标识(@JianParName(name = "标识") 标识:String) {
        super.标识(标识)
    }

    @JianVar
    override fun 宽度(): Int {
        return super.宽度()
    }

    @JianFun
    override fun 宽度(@JianParName(name = "宽度") 数值:Int)
    {
        super.宽度(数值)
    }

    @JianVar
    override fun 高度():Int
    {
        return super.高度()
    }

    @JianFun
    override fun 高度(@JianParName(name = "高度") 数值:Int)
    {
        super.高度(数值)
    }

    @JianEvent
    override fun 点击() {
        super.点击()
    }

    @JianEvent
    override fun 长按() {
        super.长按()
    }

    @JianFun
    override fun 可视(可视:Boolean): Any {
        return super.可视(可视)
    }

    @JianFun
    fun 斜体(@JianParName(name = "斜体") v: Boolean) {
        italic = v
        // upSize reads both flags, so setting italic keeps an earlier bold: 粗体(true) then 斜体(true)
        // gives BOLD_ITALIC.
        upSize()
    }

    @JianFun
    fun 粗体(@JianParName(name = "粗体") v: Boolean) {
        bold = v
        upSize()
    }

    @JianVar
    fun 斜体():Boolean
    {
        return italic
    }

    @JianVar
    fun 粗体():Boolean
    {
        return bold
    }

    /**
     * Reads the live checked state, so it also reflects taps by the user, not only values set
     * through 选中(v).
     */
    @JianVar
    fun 选中():Boolean
    {
        return isChecked
    }

    @JianFun
    fun 选中(@JianParName(name = "选中") v:Boolean)
    {
        ul {
            isChecked = v
        }
    }

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(对齐方式文本:String){
        super.对齐(对齐方式文本)
    }

    @JianFun
    fun 最大行数(@JianParName(name = "行数") v:Int)
    {
        ul {
            // v == 1 also turns on single-line mode; the line limit is set after it, which would
            // reset it otherwise.
            isSingleLine = v==1
            maxLines = v
        }
    }

    @JianFun
    fun 字体大小(@JianParName(name = "大小") v:Int)
    {
        ul {
            // The setter takes scaled pixels, and 字体大小() converts the raw pixels back to them.
            textSize = v.toFloat()
        }
    }

    @JianVar
    fun 字体大小():Int
    {
        // Example: at a scaledDensity of 3, a textSize of 42 raw pixels is divided to 14.0 and
        // rounded to 14.
        return Math.round(textSize / resources.displayMetrics.scaledDensity)
    }

    @JianVar
    fun 字体颜色():String
    {
        // Returns the string last passed to 字体颜色(v), or an empty string if none was, rather than
        // the widget's current colour.
        return textcolor
    }

    @JianFun
    fun 字体颜色(@JianParName(name = "颜色")v:String)
    {
        ul {
            // The string is stored before parsing, so the getter returns it exactly as given.
            textcolor = v
            setTextColor(DimenUtils.parseColor(v))
        }
    }

    @JianVar
    fun 提示():String
    {
        return hint.toString()
    }

    @JianFun
    fun 提示(@JianParName(name = "提示") v:String)
    {
        ul {
            hint = v
        }
    }

    @JianVar
    fun 文本():String
    {
        return text.toString()
    }

    @JianFun
    fun 文本(@JianParName(name = "文本") v:String)
    {
        ul {
            text = v
        }
    }

    @JianFun
    override fun 重力(@JianParName(name = "重力") v:String)
    {
        super.重力(v)
    }


    @JianFun
    override fun 刷新视图(@JianParName(name = "是否刷新子视图") refSubview: Boolean) {
        super.刷新视图(refSubview)
    }

    @JianFun
    override fun 刷新视图(): Boolean {
        // Always refreshes subviews and reports true.
        刷新视图(true)
        return true
    }

    @JianFun
    override fun 取子视图(视图名: String): JianViewObject? {
        return super.取子视图(视图名)
    }

    /**
     * Both flags start false and change only through 斜体(v) and 粗体(v), so a typeface set any other
     * way leaves them stale.
     */
    var italic = false
    var bold = false

    private fun upSize(){
        // Both flags set gives BOLD_ITALIC, one alone gives BOLD or ITALIC, and neither gives
        // NORMAL.
        ul { typeface = when {
            bold && italic -> {
                Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
            }
            bold -> {
                Typeface.defaultFromStyle(Typeface.BOLD)
            }
            italic -> {
                Typeface.defaultFromStyle(Typeface.ITALIC)
            }
            else -> {
                Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        } }
    }

    var textcolor = ""
}
