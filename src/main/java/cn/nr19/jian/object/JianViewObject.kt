/*
 * Adds view calls on top of JianObject's reflective dispatch, with view state held in ev.
 */
package cn.nr19.jian.`object`

import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun

interface JianViewObject : JianObject {

    var ev: JianViewObjectData

    /**
     * Returns setPar's result for 可视, or true when that lookup yields null.
     */
    @JianFun
    fun 可视(visible: Boolean):Any = setPar("可视",visible)?: true

    @JianFun
    fun 重力(s:String){}

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    fun 对齐(s:String){ 重力(s) }

    @JianFun
    fun 刷新视图(r:Boolean = true){}

    fun 添加视图(view: JianViewObject)

    fun 取子视图(id: String): JianViewObject? {
        return null
    }

    @JianEvent
    fun 点击(){}

    @JianEvent
    fun 长按(){}

    fun onBack():Boolean{
        return false
    }

    /**
     * Reflection would search for the argument's runtime class rather than the JianViewObject
     * parameter type, so 添加视图 is called directly.
     */
    override fun pFun(data: JianLeiApi, name: String, pars: List<Any>): Any? {
        if (name == "添加视图" && pars.size == 1 && pars[0] is JianViewObject) {
            添加视图(pars[0] as JianViewObject)
            return Unit
        }else return super.pFun(data, name, pars)
    }
}
