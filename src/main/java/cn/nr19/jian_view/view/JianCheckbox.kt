/*
 * A Material checkbox exposed to the Jian script runtime, where @JianVar getters, @JianFun setters
 * and @JianEvent events map Chinese-named script members onto the view. Most overrides only
 * forward to the JianView defaults. Setters declared here run their view changes inside ul. Bold
 * and italic are kept as two flags and combined into one typeface whenever either changes. The
 * checked-change event is wired only when a script registers "选中状态改变" through addListener, which
 * then runs the script node with the new state and the view's position.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.View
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

import com.google.android.material.checkbox.MaterialCheckBox

/**
 * Only a Context constructor exists, so this view is built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
class JianCheckbox(
    context: Context
) : MaterialCheckBox(context),
    JianView {

    /**
     * Style flags read by upSize, so setting one keeps the other's current value.
     */
    var italic = false
    var bold = false
    override var ev: JianViewObjectData = JianViewObjectData()

    override fun onLoad(listener: ((Int) -> Unit)?) {
        super.onLoad(listener)
    }

    override fun ul(block: () -> Unit) {
        super.ul(block)
    }

    @JianFun
    override fun 刷新视图(@JianParName(name = "是否刷新子视图") z: Boolean) {
        super.刷新视图(z)
    }

    override fun 取子视图(group: ViewGroup, s: String): JianViewObject? {
        return super.取子视图(group, s)
    }

    @JianFun
    override fun 可视(z: Boolean): Any {
        return super.可视(z)
    }

    /**
     * The last colour string passed to 字体颜色, returned unchanged by its getter; it stays empty
     * until that setter runs and does not follow colours set any other way.
     */
    var textcolor = ""

    @JianVar
    fun 字体大小():Int{
        // textSize reads back in pixels, while the setter passes sp, so it is converted back to sp.
        return Math.round(textSize / resources.displayMetrics.scaledDensity)
    }

    @JianVar
    fun 字体颜色(): String {
        return textcolor
    }

    @JianVar
    override fun 宽度(): Int {
        return super.宽度()
    }

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(s: String) {
        return super.对齐(s)
    }


    @JianVar
    fun 提示(): String {
        return hint.toString()
    }

    @JianVar
    fun 文本(): String {
        return text.toString()
    }

    @JianFun
    fun 斜体(@JianParName(name = "斜体") italic:Boolean) {
        this.italic = italic
        upSize()
    }

    @JianVar
    override fun 标识(): String {
        return super.标识()
    }

    @JianEvent
    override fun 点击() {
        return super.点击()
    }

    @JianFun
    fun 粗体(@JianParName(name = "粗体") bold:Boolean) {
        this.bold = bold
        upSize()
    }

    /**
     * Changing isChecked here also fires a checked listener registered by addListener, when the
     * state actually changes.
     */
    @JianFun
    fun 选中(@JianParName(name = "选中") z: Boolean) {
        ul {
            isChecked=z
        }
    }

    @JianEvent
    override fun 长按() {
        return super.长按()
    }

    @JianVar
    override fun 高度(): Int {
        return super.高度()
    }

    /**
     * The no-argument form always refreshes child views too and reports true.
     */
    @JianFun
    override fun 刷新视图(): Boolean {
        刷新视图(true)
        return true
    }

    @JianFun
    override fun 取子视图(s: String): JianViewObject? {
        return super.取子视图(s)
    }

    /**
     * The float textSize setter takes sp, so 16 at a scaledDensity of 2 is stored as 32 px, and
     * the getter returns round(32 / 2) = 16.
     */
    @JianFun
    fun 字体大小(@JianParName("大小") i: Int) {
        ul {
            textSize = i.toFloat()
        }
    }

    @JianFun
    fun 字体颜色(@JianParName(name = "颜色") s: String) {
        ul {
            textcolor = s
            setTextColor(DimenUtils.parseColor(s))
        }
    }

    @JianFun
    override fun 宽度(@JianParName(name = "宽度") i: Int) {
        super.宽度(i)
    }

    override fun 添加视图(obj: JianViewObject) {
        super.添加视图(obj)
    }

    @JianFun
    fun 提示(@JianParName(name = "提示") s: String) {
        ul {
            hint = s
        }
    }

    @JianFun
    fun 文本(@JianParName(name = "文本") s:String) {
        ul {
            text = s
        }
    }

    @JianVar
    fun 斜体(): Boolean {
        return italic
    }

    @JianFun
    override fun 标识(@JianParName(name = "标识") s: String) {
        super.标识(s)
    }

    /**
     * The body is empty; the script handler for this event runs through addListener and
     * onCheckedChanged instead.
     */
    @JianEvent
    fun 选中状态改变(@JianParName(name = "是否选中")z:Boolean) {

    }


    @JianVar
    fun 粗体(): Boolean {
        return bold
    }

    @JianVar
    fun 选中(): Boolean {
        return isChecked
    }

    @JianFun
    override fun 高度(@JianParName("高度")i: Int) {
        super.高度(i)
    }

    /**
     * Both flags give BOLD_ITALIC, bold alone gives BOLD, italic alone gives ITALIC, and neither
     * gives NORMAL; defaultFromStyle swaps in the default font family with that style.
     */
    private fun upSize() {
        ul { typeface = Typeface.defaultFromStyle(
            if(bold&&italic) Typeface.BOLD_ITALIC
            else if(bold) Typeface.BOLD
            else if(italic) Typeface.ITALIC
            else Typeface.NORMAL
        ) }
    }

    /**
     * Only the checked-change event is handled here; setOnCheckedChangeListener replaces any
     * earlier listener, so a second registration keeps just the latest node, and every other name
     * goes to the JianView default.
     */
    override fun addListener(name: String, j2: J2Node, data: JianLeiApi) {
        when(name) {
            "选中状态改变" -> ul {
                setOnCheckedChangeListener { buttonView, isChecked ->
                    onCheckedChanged(data,j2,buttonView ,isChecked)
                }
            }
            else -> {
                super.addListener(name,j2,data)
            }
        }
    }



    /**
     * Wraps the caller's context with isChecked as the only argument, attaches the view's x and y
     * as config values, then runs the script node.
     */
    private fun onCheckedChanged(lei: JianLeiApi, node: J2Node, buttonView: CompoundButton,isChecked: Boolean) {
        val l = JianLei2(lei,node, arrayOf<Any>(isChecked))
        l.setConf("x",DimenUtils.getViewX(buttonView))
        l.setConf("y",DimenUtils.getViewY(buttonView))
        Jian.runNode(node,l)
    }

    override fun getPar(s: String, api: JianLeiApi?): Any {
        return super.getPar(s,api)
    }

    /**
     * The type name this view reports to the script runtime.
     */
    override fun getTypeName() = "多选框"

    override fun onBack(): Boolean {
        return super.onBack()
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

    override fun pFun(api: JianLeiApi, s: String, list: List<Any>): Any? {
        return super.pFun(api, s, list)
    }

    override fun repar() {
        super.repar()
    }

    override fun setEditer2Sel(z: Boolean) {
        super.setEditer2Sel(z)
    }

    override fun setPar(s: String, value: Any): Any? {
        return super.setPar(s, value)
    }

    override fun v(): View {
        return super.v()
    }

    /**
     * A value of 1 turns on single-line mode and any other value turns it off, for example 3 gives
     * wrapping text capped at three lines; maxLines is assigned after isSingleLine so its value is
     * the one that stays.
     */
    @JianFun
    fun 最大行数(@JianParName("行数")i:Int) {
        ul {
            isSingleLine = i == 1
            maxLines = i
        }
    }

    @JianFun
    override fun 重力(@JianParName(name = "重力") s: String) {
        super.重力(s)
    }

}
