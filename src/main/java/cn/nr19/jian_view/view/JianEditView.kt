/*
 * Wraps an editable text box so scripts can read and change it. The `@JianVar` getters report
 * state, and the `@JianVar`/`@JianFun` setter overloads change it. Lifecycle, layout, listener and
 * lookup calls go straight to the `JianView` defaults. The view keeps only the resolved text color
 * and input type, so the raw strings the script passed are kept in `textcolor` and `inputtype` and
 * the getters return those. Bold and italic are kept as two flags that together pick one typeface,
 * and changes to the widget run inside `ul`.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ColorUtils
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
import androidx.appcompat.widget.AppCompatEditText

@SuppressLint("ViewConstructor")
class JianEditView(context: Context) : AppCompatEditText(context), JianView {

    /**
     * Each instance starts with its own `JianViewObjectData`, which the inherited `JianView`
     * methods read and write.
     */
    override var ev : JianViewObjectData = JianViewObjectData()

    override fun onLoad( callback: ((Int) -> Unit)?) {
        super.onLoad(callback)
    }

    override fun v(): View {
        return super.v()
    }

    override fun ul(action: () -> Unit) {
        super.ul(action)
    }

    override fun repar() {
        super.repar()
    }

    override fun addListener(name: String, node: J2Node, api: JianLeiApi) {
        super.addListener(name, node, api)
    }

    override fun onKill() {
        super.onKill()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onBack(): Boolean {
        return super.onBack()
    }

    /**
     * Both stay empty until the matching setter runs, so `字体颜色()` and `输入类型()` return an empty
     * string before then.
     */
    var textcolor : String = ""
    var inputtype : String = ""

    override fun getTypeName(): String {
        return "编辑框"
    }

    /**
     * Only a call with exactly one argument named `文本` or `标题` is handled here, and it returns
     * true. Any other name or argument count goes to the default handler. For example, `pFun(api,
     * "文本", listOf(42))` sets the text to "42". Both names route through `文本(String)`, which also
     * moves the cursor, while the `标题` function does not.
     */
    override fun pFun(data: JianLeiApi, name: String, pars: List<Any>): Any? {
        // A single argument to 文本 or 标题 sets the text directly
        if (pars.size == 1) when(name) {
            "文本", "标题" -> {
                文本(pars[0].toString())
                return true
            }
        }
        return super.pFun(data, name,  pars)
    }

    @JianVar
    fun 斜体():Boolean{
        return italic
    }

    @JianVar
    fun 提示():String{
        return hint?.toString() ?: ""
    }

    @JianVar
    fun 字体大小():Int{
        // textSize is in pixels while the setter takes sp, so it is converted back to sp.
        return Math.round(textSize / resources.displayMetrics.scaledDensity)
    }

    @JianVar
    fun 字体颜色():String{
        return textcolor
    }

    @JianVar
    fun 输入类型():String{
        return inputtype
    }

    @JianVar
    fun 文本():String{
        return text.toString()
    }

    @JianVar
    fun 标题():String{
        return text.toString()
    }

    @JianVar
    override fun 宽度():Int{
        return super.宽度()
    }

    @JianVar
    override fun 高度():Int{
        return super.高度()
    }

    @JianVar
    override fun 标识():String{
        return super.标识()
    }

    @JianVar
    fun 粗体():Boolean{
        return bold
    }

    /**
     * Kept as separate flags so that setting one through `粗体` or `斜体` does not clear the other
     * when the typeface is rebuilt.
     */
    var bold : Boolean = false
    var italic : Boolean = false

    override fun setEditer2Sel(selected: Boolean) {
        super.setEditer2Sel(selected)
    }

    override fun setPar(name: String, value: Any): Any? {
        return super.setPar(name, value)
    }

    override fun getPar(name: String, api: JianLeiApi?): Any {
        return super.getPar(name, api)
    }

    @JianFun
    override fun 刷新视图(@JianParName(name = "是否刷新子视图") data: Boolean ){
        super.刷新视图(data)
    }

    /**
     * Refreshes child views too and reports true every time.
     */
    @JianFun
    override fun 刷新视图():Boolean{
        刷新视图(true)
        return true
    }

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(s:String){
        super.对齐(s)
    }

    @JianFun
    override fun 重力(@JianParName(name = "重力") s:String){
        super.重力(s)
    }

    /**
     * Forwards to `输入类型`, which wraps its own work in `ul` as well, so the work runs inside a
     * nested `ul`.
     */
    @JianFun
    fun 输入模式(@JianParName() value:String){
        ul {
            输入类型(value)
        }
    }

    @JianFun
    override fun 标识(@JianParName(name = "标识") value:String){
        super.标识(value)
    }

    @JianFun
    override fun 取子视图(value:String): JianViewObject? {
        return super.取子视图(value)
    }

    override fun 取子视图(group: ViewGroup, value: String): JianViewObject? {
        return super.取子视图(group, value)
    }

    @JianFun
    override fun 宽度(@JianParName(name = "宽度") value: Int){
        super.宽度(value)
    }

    @JianFun
    override fun 高度(@JianParName(name = "高度") value: Int){
        super.高度(value)
    }

    @JianVar
    fun 字体大小(@JianParName(name = "大小") size:Int){
        ul {
            setTextSize(size.toFloat())
        }
    }
    @JianVar
    fun 字体颜色(@JianParName(name = "颜色") value:String){
        ul {
            textcolor = value
            setTextColor(ColorUtils.string2Int(value))
        }
    }
    @JianVar
    fun 提示(@JianParName(name = "提示") value:String){
        ul {
            setHint(value)
        }
    }
    @JianVar
    fun 文本(@JianParName(name = "文本") value:String){
        ul {
            // The cursor goes to the end of the new text. For "abc" the selection becomes 3.
            setText(value)
            setSelection(value.length)
        }
    }
    @JianFun
    fun 标题(@JianParName( ) value:String){
        ul {
            setText(value)
        }
    }
    @JianFun
    fun 输入类型(@JianParName(name = "类型") value:String){
        ul {
            inputtype = value
            // Map the input type name to an android InputType value
            inputType = when (JianViewUtils.toText(value)) {
                "只读" -> 0
                "密码" -> 129
                "数值" -> 2
                "数字" -> 2
                "日期" -> 20
                "时间" -> 36
                "密码可见" -> 145
                "手机号码" -> 3
                "数字密码" -> 18
                "日期时间" -> 4
                else -> 1
            }
        }
    }
    @JianVar
    fun 斜体(@JianParName(name = "斜体")b:Boolean){
        // The flag changes right away, but the typeface is applied later inside `ul` by `upSize`.
        italic = b
        upSize()
    }
    @JianVar
    fun 粗体(@JianParName(name = "粗体")b:Boolean){
        bold = b
        upSize()
    }

    /**
     * Picks the typeface style from both flags. For example, bold=true and italic=false gives
     * `BOLD`, and both true gives `BOLD_ITALIC`. `defaultFromStyle` also puts the family back to
     * the default typeface.
     */
    private fun upSize(){
        ul {
            typeface = Typeface.defaultFromStyle(when {
                bold && italic -> Typeface.BOLD_ITALIC
                bold -> Typeface.BOLD
                italic -> Typeface.ITALIC
                else -> Typeface.NORMAL
            })
        }
    }

    /**
     * Not annotated here, so unlike the container class it keeps the inherited behavior.
     */
    override fun 添加视图(view: JianViewObject) {
        super.添加视图(view)
    }

    @JianFun
    override fun 可视(bo:Boolean): Any {
        return super.可视(bo)
    }

    @JianEvent
    override fun 点击() {
        super.点击()
    }

    @JianEvent
    override fun 长按() {
        super.长按()
    }

}
