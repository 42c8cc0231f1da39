/*
 * Implements a card-style container for the Jian view layer by extending MaterialCardView and
 * JianView, and forwards most script-facing functions, variables and events to the interface's
 * default bodies. Script attributes arrive through setPar. That method handles the background, the
 * stroke width and colour, the corner radius and the elevation itself, converting dp values with
 * DimenUtils, and passes every other tag on. Children enter through 添加视图 or either addView
 * overload, and both addView paths allow only one child. Changes to the view are made inside ul
 * blocks.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.exception.ParserException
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
import com.google.android.material.card.MaterialCardView

/**
 * Only a Context constructor exists, so XML inflation cannot create this view, and the lint check
 * for that is suppressed.
 */
@SuppressLint("ViewConstructor")
class JianCardView(context: Context
) : MaterialCardView(context),JianView {

    override fun onLoad(fn: ((Int) -> Unit)?) {
        super.onLoad(fn)
    }

    override fun ul(a: () -> Unit) {
        super.ul(a)
    }

    @JianFun
    override fun 刷新视图(@JianParName(name = "是否刷新子视图") bole:Boolean){
        super.刷新视图(bole)
    }

    /**
     * Each card starts with its own fresh JianViewObjectData instance, which is exposed to the
     * shared JianView code.
     */
    override var ev: JianViewObjectData = JianViewObjectData()

    override fun addView(view: View) {
        ul {
            // With one child already attached, childCount is 1 and 1>=1 holds, so a second add
            // throws ParserException instead of attaching.
            if(childCount>=1){
                throw ParserException("卡片面板仅支持添加一个子视图", 0)
            }else{
                // Sizes the child to match the card. This dispatches to the three-argument
                // override below, which repeats the one-child check.
                super.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    override fun 取子视图(view: ViewGroup, tag: String): JianViewObject? {
        return super.取子视图(view,tag)
    }

    @JianFun
    override fun 可视(bole:Boolean): Any {
        return super.可视(bole)
    }

    @JianVar
    override fun  宽度():Int{
        return super.宽度()
    }

    @JianFun
    override fun 宽度(@JianParName(name = "宽度") value:Int){
        super.宽度(value)
    }
    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(value: String){
        super.对齐(value)
    }
    @JianVar
    override fun 标识():String{
        return super.标识()
    }

    @JianFun
    override fun 标识(@JianParName(name = "标识") value:String){
        super.标识(value)
    }

    @JianEvent
    override fun 点击(){
        super.点击()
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
    override fun 高度(@JianParName(name = "高度") value:Int){
        super.高度(value)
    }

    override fun addView(child: View?, width: Int, height: Int) {
        ul {
            // Callers that supply explicit sizes reach this overload directly, so the one-child
            // limit has to be checked here as well.
            if(childCount>=1){
                throw ParserException("卡片面板仅支持添加一个子视图", 0)
            }else{
                super.addView(child,width, height)
            }
        }
    }

    @JianFun
    override fun 刷新视图():Boolean{
        刷新视图(true)
        return true
    }

    @JianFun
    override fun 取子视图(tag: String): JianViewObject? {
        return super.取子视图(tag)
    }


    @JianFun
    override fun 添加视图(view:JianViewObject) {
        ul {
            // Casting fails with ClassCastException when the script object is not an Android View.
            addView(view as View)
        }
    }

    @JianFun
    override fun 重力(@JianParName(name = "重力")code:String){
        super.重力(code)
    }

    override fun addListener(key: String, toke: J2Node, api: JianLeiApi) {
        super.addListener(key,toke,api)
    }

    override fun getPar(p: String, leiApi: JianLeiApi?): Any {
        return super.getPar(p,leiApi)
    }

    override fun getTypeName(): String {
        // This is the type name the script layer sees for the card.
        return "卡片面板"
    }


    override fun setPar(tag: String, v: Any): Any? {
        when (tag) {
           "背景"-> ul { setCardBackgroundColor(JianViewUtils.toPixel(v)) }
           "边框粗细"-> ul { super.setStrokeWidth(DimenUtils.dp2px(JianViewUtils.toInt(v))) }
           "边框颜色"-> ul { super.setStrokeColor(JianViewUtils.toPixel(v)) }
           "圆角"-> ul {
               // Dp input is scaled to pixels, so 8 becomes dp2px(8f). Compat padding reserves
               // space so the rounded edge and shadow are not clipped.
               radius = DimenUtils.dp2px(JianViewUtils.toInt(v).toFloat());
               useCompatPadding = true
           }
           "阴影"-> ul {
               cardElevation = DimenUtils.dp2px(JianViewUtils.toInt(v).toFloat())
               useCompatPadding = true
           }
           // Other attributes are handled by the shared view implementation
           else -> return super.setPar(tag, v)
        }
        // Handled tags return the card itself, while unhandled tags return whatever the shared
        // setPar returns.
        return this
    }

    override fun setEditer2Sel(editer2Sel: Boolean) {
        super.setEditer2Sel(editer2Sel)
    }

    override fun pFun(leiApi: JianLeiApi, name: String, value: List<Any>): Any? {
        return super.pFun(leiApi,name,value)
    }

    override fun repar() {
        super.repar()
    }

    override fun v(): View {
        return super.v()
    }
}
