package cn.obsavan.apps.extend.widgets

import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import app.eex.value.NamedValue
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptCall
import cn.obsavan.apps.extend.script.app.ScriptFunction
import cn.obsavan.ativitity.ActivityContext

/**
 * A view that E3 scripts build and drive: it carries its [EvConfig], answers attribute reads and
 * writes by name (setPar/getPar), runs script calls on itself (gFun) and takes part in its page's
 * pause, resume and kill. Written from the callers (E3V, the e3v widgets, QmPage, SoQmFragment).
 */
interface EV {
    var ev: EvConfig
    val typeName: String

    fun v(): View

    /** The first view under [parent] whose 标识 is [key], searching nested layouts too. */
    fun getChildView(parent: ViewGroup, key: String): View? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child is EV && child.ev.attrs?.get("标识")?.toString() == key) return child
            if (child is ViewGroup) getChildView(child, key)?.let { return it }
        }
        return null
    }

    fun getChildView(key: String): View? = (v() as? ViewGroup)?.let { getChildView(it, key) }

    /** Runs a script call on this view: the widget's own method of that name. */
    @Throws(E3Exception::class)
    fun gFun(runData: LocalScope, fn: ScriptCall): Any? = try {
        runSuperFun(fn)
    } catch (e: Exception) {
        throw E3Exception(-1, "$typeName 执行 ${fn.name} 失败 ${e.message}")
    }

    /** Closes the dialog this view was shown in (see [bindDialog]). */
    fun dismissDialog() {
        ev.dialog?.dismiss()
    }

    /** 点击 and 长按 run the script function on a click or long press of the view. */
    fun addEventListener(runData: LocalScope, fn: ScriptFunction) {
        when (fn.name) {
            "点击" -> v().setOnClickListener { runChildEvent(runData, fn) }
            "长按" -> v().setOnLongClickListener { runChildEvent(runData, fn); true }
            else -> throw E3Exception(-1, "$typeName 没有事件 ${fn.name}")
        }
    }

    fun toGravity(any: Any): Int = when (any) {
        is Number -> any.toInt()
        else -> when (any.toString()) {
            "居中" -> Gravity.CENTER
            "左", "左边" -> Gravity.START or Gravity.CENTER_VERTICAL
            "右", "右边" -> Gravity.END or Gravity.CENTER_VERTICAL
            "上", "顶部" -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            "下", "底部" -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            "水平居中" -> Gravity.CENTER_HORIZONTAL
            "垂直居中" -> Gravity.CENTER_VERTICAL
            else -> toInt(any)
        }
    }

    fun toInt(any: Any): Int = if (any is Number) any.toInt() else any.toString().trim().toFloat().toInt()

    fun toFloat(any: Any): Float = if (any is Number) any.toFloat() else any.toString().trim().toFloat()

    fun toColor(any: Any): Int = if (any is Number) any.toInt() else Color.parseColor(any.toString().trim())

    /** Scripts write flags as 是/否 as well as true/false. */
    fun toBoolean(any: Any): Boolean = when (any) {
        is Boolean -> any
        is Number -> any.toInt() != 0
        else -> any.toString().trim().let { it == "是" || it == "true" }
    }

    fun toStr(any: Any): String = any.toString()

    /** Stops the view and every EV inside it. */
    fun onKill() {
        ev.stopped = true
        (v() as? ViewGroup)?.let { kill2(it) }
    }
    fun onLoad(callback: ((Int) -> Unit)?)
    fun onPause() {
        (v() as? ViewGroup)?.let { pause2(it) }
    }
    fun onResume() {
        (v() as? ViewGroup)?.let { resume2(it) }
    }
    /** True when the view used the back press itself. */
    fun onBack(): Boolean = false

    fun isContainer(): Boolean = v() is ViewGroup

    /** Passes the page's pause, resume and kill on to every EV inside [view]. */
    fun pause2(view: ViewGroup) = eachChild(view) { it.onPause() }
    fun resume2(view: ViewGroup) = eachChild(view) { it.onResume() }
    fun kill2(view: ViewGroup) = eachChild(view) { it.onKill() }

    private fun eachChild(view: ViewGroup, action: (EV) -> Unit) {
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            if (child is EV) action(child) else if (child is ViewGroup) eachChild(child, action)
        }
    }

    /** Attributes a widget does not handle itself are kept in its config. */
    fun setPar(key: String, value: Any): Any? {
        set2(key, value)
        return this
    }

    fun getPar(key: String): Any? = ev.attrs?.get(key)

    /** Runs a script function with this scope, naming the passed values by its parameters. */
    fun runChildEvent(data: LocalScope, fn: ScriptFunction, vararg parDatas: Any): Any? {
        if (ev.stopped) return null
        val block = fn.block ?: return null
        val args = parDatas.mapIndexed { i, d -> NamedValue(fn.params.getOrNull(i) ?: "参数$i", d) }
        return EvalVisitor(data).invokeBlock(data.posX, data.posY, block, *args.toTypedArray())
    }

    fun runChildEvent(parent: LocalScope, x: Float, y: Float, fn: ScriptFunction, vararg parDatas: Any): Any? =
        runChildEvent(LocalScope(parent, x, y), fn, *parDatas)

    /** Calls this widget's public method named fn.name that takes fn.args.size arguments. */
    fun runSuperFun(fn: ScriptCall): Any? {
        val m = javaClass.methods.firstOrNull { it.name == fn.name && it.parameterTypes.size == fn.args.size }
            ?: throw E3Exception(-1, "$typeName 没有函数 ${fn.name}")
        return m.invoke(this, *fn.args.toTypedArray())
    }

    /** A view shown in a dialog is killed when the dialog closes. */
    fun bindDialog(dialog: Dialog) {
        ev.dialog = dialog
        dialog.setOnDismissListener { onKill() }
    }

    /** Runs [callback] on the main thread. */
    fun ul(callback: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) callback()
        else Handler(Looper.getMainLooper()).post(callback)
    }

    fun set2(key: String, value: Any?) {
        val attrs = ev.attrs ?: HashMap<String, Any?>().also { ev.attrs = it }
        attrs[key] = value
    }

    /** Passes a data refresh on to the EVs inside this view. */
    fun upViewData(fl: Boolean) {
        (v() as? ViewGroup)?.let { g -> eachChild(g) { it.upViewData(fl) } }
    }

    fun 对齐(value: String) {
        setPar("对齐", value)
    }

    fun 重力(value: String) {
        setPar("重力", value)
    }

    /** Runs [listener] on the main thread with the activity the view lives in. */
    fun un(listener: (ActivityContext) -> Unit) {
        (v().context as? ActivityContext)?.let { ul { listener(it) } }
    }
}
