/*
 * Exposes a LinearLayout to the script engine as a JianView, handling gravity through setPar and
 * orientation and child insertion through annotated functions. It is open, so subclasses can
 * override both the read and write forms of 方向 as well as 添加视图.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils

/**
 *@className:cn.nr19.jian_view.view.JianLinearLayout
 **/

@SuppressLint("ViewConstructor")
open class JianLinearLayout(context: Context) : LinearLayout(context),JianView {
    override var ev: JianViewObjectData = JianViewObjectData()
    override fun getTypeName(): String {
        return "线性面板"
    }

    override fun v(): View {
        return  super.v()
    }

    override fun setEditer2Sel(isSel: Boolean) {
        super.setEditer2Sel(isSel)
    }

    /**
     * Both 重力 and 对齐 set gravity through JianViewUtils.toGravity and return this; any other tag
     * goes to the JianView default, whose result is returned instead.
     */
    override fun setPar(tag: String, value: Any): Any? {
        if(tag == "重力" || tag == "对齐") {
            ul {
                gravity = JianViewUtils.toGravity(value)
            }
        }else {
            return super.setPar(tag,value)
        }
        return this
    }

    override fun getPar(tag: String,api: JianLeiApi?): Any {
        return super.getPar(tag,api)
    }

    override fun pFun(api: JianLeiApi, par: String, pars: List<Any>): Any? {
        return super.pFun(api, par, pars)
    }

    override fun onBack(): Boolean {
        return super.onBack()
    }

    override fun addListener(tag: String, node: J2Node, api: JianLeiApi) {
        super.addListener(tag,node,api)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onKill() {
        super.onKill()
    }

    override fun onStart(){
        super.onStart()
    }

    @JianVar
    open fun 方向():String{
        // Any orientation other than VERTICAL is reported as 水平.
        return if(orientation == VERTICAL) "垂直" else "水平"
    }


    @JianFun
    override fun 添加视图(view: JianViewObject){
        ul {
            // The passed JianViewObject must also be a View, since it is cast before addView is
            // called.
            addView(view as View)
        }
    }

    @JianFun
    open fun 方向(@JianParName(info = "垂直 或 水平", name = "方向") t:String){
        ul {
            // Only the exact text 垂直 gives VERTICAL; anything else, including 水平 or an empty
            // string, gives HORIZONTAL.
            orientation = if(t == "垂直") VERTICAL else HORIZONTAL
        }
    }


}
