/*
 * Exposes an Android RadioGroup to scripts, and most members simply forward to the JianView
 * defaults. The only group-specific logic is in setPar, which sends both the "重力" and "对齐" tags
 * straight to the group's gravity through JianViewUtils.toGravity. All other tags, and every event
 * name passed to addListener, go to the default handling.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.RadioGroup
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
class JianRadioGroup(context:Context): RadioGroup(context), JianView {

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
    override fun 标识():String{
        return super.标识()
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
    override fun 刷新视图() : Boolean{
        // Forwards true, so child views are refreshed too, and always reports true.
        刷新视图(true)
        return true
    }

    @JianFun
    override fun 取子视图(s: String): JianViewObject? {
        return super.取子视图(s)
    }

    @JianFun
    override fun 宽度(@JianParName("宽度") i: Int) {
        super.宽度(i)
    }

    @JianFun
    override fun 标识(@JianParName("标识") s: String) {
        super.标识(s)
    }

    @JianFun
    override fun 重力(@JianParName("重力") s: String){
        super.重力(s)
    }

    @JianFun
    override fun 高度(@JianParName("高度") i: Int) {
        super.高度(i)
    }

    override fun getTypeName(): String {
        return "单选框组"
    }

    override fun addListener(s: String, node: J2Node, api: JianLeiApi) {
        super.addListener(s, node, api)
    }

    override fun setPar(tag: String, value: Any): Any? {
        when(tag){
            "重力","对齐" ->
                ul { this.gravity = JianViewUtils.toGravity(value) }
            else ->
                return super.setPar(tag, value)
        }
        // Reached only for the gravity tags; every other tag returns whatever the default setPar
        // returns.
        return this
    }

}
