/*
 * Shows an error message as a plain text view with 10dp padding on every side and fits it into the
 * JianView contract. Nearly every contract member is overridden only to forward to the JianView
 * default, some of them carrying the Jian annotations. The view's own state is the
 * JianViewObjectData held behind ev. The error text is set once at construction, and nothing in
 * this class changes it afterwards.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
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

/**
 * The only constructor takes (Context, String) rather than the standard view constructor
 * signatures, so the lint check for view constructors is silenced. The view has to be created in
 * code; it cannot be inflated from layout XML.
 */
@SuppressLint("ViewConstructor")
class JianViewError(context: Context, errorMsg: String) : AppCompatTextView(context), JianView {

    /**
     * The padding is converted from 10dp to pixels once, so the gap scales with screen density;
     * errorMsg becomes the displayed text here.
     */
    init {
        val pa = DimenUtils.dp2px(10)
        setPadding(pa, pa, pa, pa)
        text = errorMsg
    }

    var textcolor: String = ""
    var italic = false
    var bold = false
    /**
     * Each view starts with its own fresh data object, which ev reads and replaces. Assigning ev
     * swaps the whole object instead of copying fields into it.
     */
    private var viewData = JianViewObjectData()
    override var ev: JianViewObjectData
        set(value) {
            viewData = value
        }
        get() = viewData

    /**
     * Overrides like this one add no behavior and call the JianView defaults unchanged.
     */
    override fun onLoad(a: ((Int) -> Unit)?) {
        super.onLoad(a)
    }

    override fun ul(a: () -> Unit) {
        super.ul(a)
    }

    @JianFun
    override fun 刷新视图(@JianParName(name = "是否刷新子视图") a: Boolean) {
        super.刷新视图(a)
    }

    override fun 取子视图(parent: ViewGroup, tag: String): JianViewObject? {
        return super.取子视图(parent, tag)
    }

    @JianFun
    override fun 可视(a: Boolean): Any {
        return super.可视(a)
    }

    /**
     * The type name is fixed as "ErrorText" no matter which message is shown.
     */
    override fun getTypeName(): String {
        return "ErrorText"
    }

    @JianVar()
    override fun 宽度(): Int {
        return super.宽度()
    }

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(a: String) {
        super.对齐(a)
    }

    @JianVar()
    override fun 标识(): String {
        return super.标识()
    }

    @JianEvent()
    override fun 点击() {
        super.点击()
    }

    @JianFun
    override fun 重力(@JianParName(name = "重力") a: String) {
        super.重力(a)
    }

    @JianEvent()
    override fun 长按() {
        super.长按()
    }

    @JianVar()
    override fun 高度(): Int {
        return super.高度()
    }

    /**
     * The no-argument refresh always refreshes child views too, by passing true, and it reports
     * true whatever the refresh did.
     */
    @JianFun
    override fun 刷新视图(): Boolean {
        刷新视图(true)
        return true
    }

    @JianFun
    override fun 取子视图(tag: String): JianViewObject? {
        return super.取子视图(tag)
    }

    @JianFun
    override fun 宽度(@JianParName(name = "宽度") w: Int) {
        super.宽度(w)
    }

    @JianFun
    override fun 标识(@JianParName(name = "标识") a: String) {
        super.标识(a)
    }

    @JianFun
    override fun 高度(@JianParName(name = "高度") a: Int) {
        super.高度(a)
    }

    override fun addListener(key: String, node: J2Node, ap: JianLeiApi) {
        super.addListener(key, node, ap)
    }

    override fun getPar(key: String, v: JianLeiApi?): Any {
        return super.getPar(key, v)
    }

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

    override fun pFun(a: JianLeiApi, fun_name: String, list: List<Any>): Any? {
        return super.pFun(a, fun_name, list)
    }

    override fun repar() {
        super.repar()
    }

    override fun setEditer2Sel(isSel: Boolean) {
        super.setEditer2Sel(isSel)
    }

    override fun setPar(key: String, a3: Any): Any? {
        return super.setPar(key, a3)
    }

    override fun v(): View {
        return super.v()
    }

    override fun 添加视图(a: JianViewObject) {
        super.添加视图(a)
    }

}
