/*
 * Wraps a Material radio button so script code can read and set its text, hint, font style,
 * colour, size, checked state and line limit, while many members only forward to the JianView
 * defaults. Bold and italic are kept as two separate flags, and upSize combines them into one
 * typeface, so setting one does not clear the other. The colour string is stored as given, so the
 * getter can return it. The checked-change event is wired in addListener, which installs a
 * listener that runs the script node.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.CompoundButton
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.Jian
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils

@SuppressLint("ViewConstructor")
class JianRadioButton(context:Context): com.google.android.material.radiobutton.MaterialRadioButton(context),
    JianView {

    override var ev: JianViewObjectData
        = JianViewObjectData()

    @JianFun
    override fun 刷新视图(@JianParName("是否刷新子视图") z: Boolean) {
        super.刷新视图(z)
    }

    override fun 取子视图(group: ViewGroup, s: String): JianViewObject? {
       return super.取子视图(group, s)
    }

    @JianFun
    override fun 可视(b: Boolean): Any {
        return super.可视(b)
    }

    @JianVar
    override fun 宽度():Int{
        return super.宽度()
    }

    @JianFun("设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(s: String) {
        super.对齐(s)
    }

    @JianVar
    fun 提示():String{
        // If no hint has been set, Kotlin's toString on the null value returns the text "null".
        return this.hint.toString()
    }

    @JianVar
    fun 文本():String{
        return this.text.toString()
    }

    @JianFun
    fun 斜体(@JianParName("斜体") italic:Boolean){
        this.italic = italic
        // Rebuilds the typeface from both flags, so calling 粗体(true) and then 斜体(true) gives
        // BOLD_ITALIC.
        upSize()
    }

    @JianVar
    override fun 标识():String{
        return super.标识()
    }

    @JianVar
    fun 标题():String{
        // Returns the raw text, the same value as 文本(); it does not undo the JianViewUtils.toText
        // conversion done by the setter.
        return text.toString()
    }

    @JianEvent
    override fun 点击(){
        super.点击()
    }

    @JianFun
    fun 粗体(@JianParName("粗体") bold:Boolean){
        this.bold = bold
        upSize()
    }

    @JianFun
    fun 选中(@JianParName("选中") b: Boolean) {
        ul { isChecked = b }
    }

    @JianEvent
    override fun 长按(){
        super.长按()
    }

    @JianVar
    override fun 高度():Int{
        return super.高度()
    }

    @JianFun
    override fun 刷新视图() : Boolean{
        // Forwards true, so child views are refreshed as well, and always reports true.
        刷新视图(true)
        return true
    }

    @JianFun
    override fun 取子视图(s: String): JianViewObject? {
        return super.取子视图(s)
    }

    @JianFun
    fun 字体大小(@JianParName("大小") i: Int){
        // setTextSize takes sp, but textSize reads back in pixels; the getter converts it back to sp.
        ul { this.textSize = i.toFloat() }
    }

    @JianFun
    fun 字体颜色(@JianParName("颜色") s: String){
        ul {
            // Keeps the original string before it is parsed, so 字体颜色() returns exactly what was
            // set; it stays empty until the first call.
            textcolor = s
            this.setTextColor(DimenUtils.toColor(s)) }
    }

    @JianFun
    override fun 宽度(@JianParName("宽度") i: Int) {
        super.宽度(i)
    }

    @JianFun
    fun 提示(@JianParName("提示") s: String){
        ul { this.hint = s }
    }

    @JianFun
    fun 文本(@JianParName("文本") s: String){
        ul { this.text = s }
    }

    @JianVar
    fun 字体大小():Int{
        // Size in sp, rounded to the nearest whole number; see the note on the setter.
        return Math.round(this.textSize / resources.displayMetrics.scaledDensity)
    }

    @JianVar
    fun 字体颜色():String{
        return textcolor
    }

    @JianVar
    fun 斜体():Boolean{
        return italic
    }

    @JianFun
    override fun 标识(@JianParName("标识") s: String) {
        super.标识(s)
    }

    @JianFun
    fun 标题(@JianParName("标题") t: String){
        // Unlike 文本, the title passes through JianViewUtils.toText before it is shown.
        ul { this.text = JianViewUtils.toText(t) }
    }

    @JianVar
    fun 粗体():Boolean{
        return bold
    }

    @JianVar
    fun 选中():Boolean{
        return isChecked
    }

    @JianFun
    fun 最大行数(@JianParName("行数") i: Int) {
        ul {
            // Single-line mode is on only when i is 1; the line limit is set after it, which
            // would reset it otherwise.
            this.isSingleLine = (i == 1)
            this.maxLines = i
        }
    }

    @JianFun
    override fun 重力(@JianParName("重力") s: String){
        super.重力(s)
    }

    @JianFun
    override fun 高度(@JianParName("高度") i: Int) {
        super.高度(i)
    }

    /**
     * These flags change only through 粗体 and 斜体; they are never read back from the current
     * typeface.
     */
    var bold = false
    var italic = false
    var textcolor = ""

    private fun upSize(){
        // The flags map to a style like this: both set gives BOLD_ITALIC, bold only gives BOLD,
        // italic only gives ITALIC, and neither gives NORMAL.
        ul { typeface = Typeface.defaultFromStyle(if(bold && italic)
            Typeface.BOLD_ITALIC
        else if(bold)
            Typeface.BOLD
        else if(italic)
            Typeface.ITALIC
        else
            Typeface.NORMAL) }
    }

    override fun getTypeName(): String {
        return "单选框"
    }

    @JianEvent
    fun 选中状态改变(@JianParName("是否选中") b: Boolean) {
    }

    override fun addListener(name: String, j2: J2Node, data: JianLeiApi) {
        when (name) {
            "选中状态改变" ->
                ul { setOnCheckedChangeListener { btnView, isChecked ->
                    onCheckedChanged(data, j2, btnView, isChecked)
                } }
            else ->
                super.addListener(name, j2, data)
        }
    }

    // Runs the bound script node when the checked state changes
    private fun onCheckedChanged(l: JianLeiApi, jCall: J2Node, v: CompoundButton, isChecked: Boolean) {
        // Builds a JianLei2 from the caller's api object and two values that DimenUtils derives
        // from the view, then executes the node in that context.
        Jian.execute(jCall, JianLei2(l, DimenUtils.getViewX(v), DimenUtils.getViewY(v)))
    }

}
