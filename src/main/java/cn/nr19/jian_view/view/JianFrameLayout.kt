/*
 * Wraps a frame container so scripts can drive it, with almost every member passing straight to
 * the `JianView` defaults. The one member with its own behavior is `添加视图`, which attaches a child
 * view through `ul`. The type name reported to scripts is the Latin "FrameLayout", while the edit
 * view reports a Chinese name.
 */
package cn.nr19.jian_view.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.JianView

class JianFrameLayout(context: Context) : FrameLayout(context), JianView {

    /**
     * Each container gets a fresh `JianViewObjectData` for the inherited `JianView` methods to
     * work on.
     */
    override var ev : JianViewObjectData = JianViewObjectData()

    override fun onLoad(callback: ((Int) -> Unit)?) {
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

    override fun getTypeName(): String {
        return "FrameLayout"
    }

    /**
     * No names are handled here, and every call goes to the default dispatch.
     */
    override fun pFun(api: JianLeiApi, name: String, pars: List<Any>): Any? {
        return super.pFun(api, name,  pars)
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
     * Refreshes child views too and always returns true.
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

    @JianFun
    override fun 标识(@JianParName(name = "标识") value:String){
        super.标识(value)
    }

    @JianFun
    override fun 取子视图(value:String): JianViewObject? {
        return super.取子视图(value)
    }

    /**
     * Takes the group to search explicitly, while the single-argument form exposed to scripts does
     * not.
     */
    override fun 取子视图(group: ViewGroup, value: String): JianViewObject? {
        return super.取子视图(group, value)
    }

    @JianFun
    override fun 宽度(@JianParName(name = "宽度") value: Int){
        super.宽度(value)
    }

    /**
     * The object is cast straight to `View`, so the precondition is that it is an Android view.
     * Any other `JianViewObject` throws `ClassCastException` inside `ul`. Adding the same view
     * twice is left to `ViewGroup.addView`.
     */
    @JianFun
    override fun 添加视图(value: JianViewObject) {
        ul {
            this.addView(value as View)
        }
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

    /**
     * Sets the height through the default implementation, the same way `宽度` does above.
     */
    @JianFun
    override fun 高度(@JianParName(name = "高度") value: Int){
        super.高度(value)
    }
}
