package cn.obsavan.apps.extend.ev

import android.app.Dialog
import android.view.View
import android.view.ViewGroup

import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptCall
import cn.obsavan.apps.extend.script.app.ScriptFunction
import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.apps.extend.widgets.EvConfig

import java.lang.reflect.InvocationTargetException

import cn.obsavan.ativitity.ActivityContext

import cn.obsavan.apps.extend.e3.eobj.ClickAction
import cn.obsavan.apps.extend.e3.eobj.MethodTag

/**
 * Each EV member is either forwarded to EV's default body or left abstract so implementers must
 * supply it. setEv, repar, setItemInfo, setEditer2Sel, 刷新视图, 点击 and 长按 are added here.
 */
interface E3V : EV {
    override var ev: EvConfig
    override fun getChildView(parent: ViewGroup, key: String): View? = super.getChildView(parent, key)
    override fun getChildView(key: String): View? = super.getChildView(key)
    @Throws(E3Exception::class)
    override fun gFun(runData: LocalScope, fn: ScriptCall): Any? = super.gFun(runData, fn)
    override fun dismissDialog()
    override fun addEventListener(runData: LocalScope, fn: ScriptFunction) = super.addEventListener(runData, fn)
    override val typeName: String
    override fun toGravity(any: Any): Int = super.toGravity(any)
    override fun toInt(any: Any): Int = super.toInt(any)
    override fun toFloat(any: Any): Float = super.toFloat(any)
    override fun toColor(any: Any): Int = super.toColor(any)
    override fun toBoolean(any: Any): Boolean = super.toBoolean(any)
    override fun toStr(any: Any): String = super.toStr(any)
    override fun onKill()
    // Reports loading as complete right away
    override fun onLoad(callback: ((Int) -> Unit)?) {
        // 100 is the only progress value sent. A null callback is skipped.
        callback?.invoke(100)
    }
    override fun onPause()
    override fun onResume()
    override fun onBack(): Boolean
    override fun pause2(view: ViewGroup) = super.pause2(view)
    override fun resume2(view: ViewGroup) = super.resume2(view)
    override fun kill2(view: ViewGroup) = super.kill2(view)

    override fun setPar(key: String, value: Any): Any? = super.setPar(key, value)
    override fun getPar(key: String): Any? = super.getPar(key)
    fun repar()
    /**
     * The spread passes the varargs on as separate arguments, not as one array element.
     */
    override fun runChildEvent(data: LocalScope, fn: ScriptFunction, vararg parDatas: Any) =
        super.runChildEvent(data, fn, *parDatas)
    /**
     * Declares the reflection exceptions for Java callers.
     */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun runSuperFun(fn: ScriptCall): Any? = super.runSuperFun(fn)
    override fun bindDialog(dialog: Dialog) = super.bindDialog(dialog)
    override fun ul(callback: () -> Unit) = super.ul(callback)
    override fun v(): View

    fun setItemInfo(itemId: Long, info: String)
    override fun set2(key: String, value: Any?) = super.set2(key, value)

    fun setEditer2Sel(sel: Boolean) = EvBase.setEditer2Sel(v(), sel)

    override fun upViewData(fl: Boolean)

    @MethodTag
    fun 刷新视图()

    @MethodTag
    override fun 对齐(value: String) = super.对齐(value)

    @ClickAction
    fun 点击()

    @ClickAction
    fun 长按()

    override fun 重力(value: String) = super.重力(value)

    override fun runChildEvent(parent: LocalScope, x: Float, y: Float, fn: ScriptFunction, vararg parDatas: Any) =
        super.runChildEvent(parent, x, y, fn, *parDatas)

    override fun un(listener: (ActivityContext) -> Unit) = super.un(listener)

    companion object {
    }
}
