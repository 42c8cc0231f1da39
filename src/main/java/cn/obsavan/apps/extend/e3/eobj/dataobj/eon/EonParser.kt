package cn.obsavan.apps.extend.e3.eobj.dataobj.eon

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.PForTask
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.JsUtils
import cn.obsavan.apps.utils.RegexE2Utils
import cn.obsavan.extend.item.NetItem
import java.util.TreeMap
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/**
 * Works out a module's data rows ("数据"/"变量" of its config, as KrCardData.toEonArray writes them)
 * in order: a named row (EonK2V) becomes a variable of data, an unnamed one only runs. Values are
 * e3 code (EonE3), js (EonJs), an e2 rule read from "源" (E2Obj), a loop (ForVarObj) or plain
 * values; "源" may also name a source operation ("#取上级源码", "#读上级地址..." or "#U..."). parse
 * returns data's own variables. Every row is checked against isCancelled first.
 *
 * isFor is true for a module's own parse, whose loops run each item (a PForTask) on its own thread;
 * a loop item's parser (false) runs nested loops one item after another.
 */
class EonParser(
    val data: LocalScope,
    val listener: MKV,
    val vars: EONArray,
    val isCancelled: () -> Boolean,
    val isFor: Boolean = true
) {
    /** The request that filled "源", if this parse fetched one; its url and post carry "#PN#" when paged. */
    var netItem: NetItem? = null

    fun parse(): EONObject {
        for (row in vars.datas) {
            if (isCancelled()) break
            if (row is EonK2V) {
                val v = valueOf(row.name, row.value) ?: continue
                data.putVariable(row.name, v)
            } else {
                valueOf("", row)
            }
        }
        return EONObject(data.variables)
    }

    private fun source(): String = data.getString("源") ?: ""

    private fun valueOf(name: String, v: Any?): Any? = when (v) {
        is EonE3 -> EvalVisitor(data, false).evalScript(v.value)
        is EonJs -> JsUtils(source(), data, listener).run2(v.value)
        is E2Obj -> RegexE2Utils.INSTANCE.evalFirst(source(), v.value, data, listener)
        is ForVarObj -> loop(v)
        is String -> if (name == "源" && v.startsWith("#")) sourceOperation(v) else v
        else -> v
    }

    /**
     * "#取上级源码" keeps the source the enclosing scope holds; the other operations read "地址"
     * (every variant over plain HTTP) and remember the request in netItem.
     */
    private fun sourceOperation(op: String): String {
        if (op == "#取上级源码") return source()
        val url = data.getString("地址") ?: return ""
        val item = NetItem(0, url)
        netItem = item
        return NetUtils.getString(url) ?: ""
    }

    /**
     * The loop value gives the items (an e2 rule's matches, else the lines of its text); each
     * non-blank item becomes "源" of a child scope whose rows (chile) make one object. The objects
     * keep the items' order; an item that fails is left out.
     */
    private fun loop(forx: ForVarObj): EONArray {
        val items: List<String> = when (val lv = forx.v) {
            is E2Obj -> RegexE2Utils.INSTANCE.evalList(source(), lv.value, data, listener) ?: emptyList()
            null -> emptyList()
            else -> (valueOf("", lv) ?: "").toString().split("\n")
        }
        val arr = EONArray()
        if (forx.chile == null) {
            items.forEach { arr.put(it) }
            return arr
        }
        val lines = ArrayList(items.filter { it.trim().isNotEmpty() })
        val await = CountDownLatch(lines.size)
        // Each item writes into its own map, so parallel items never share one TreeMap.
        val parts = lines.mapIndexed { i, l ->
            val part = TreeMap<Int, EONObject>()
            val task = PForTask(this, data, l, forx, part, i + 1, await)
            if (isFor) thread { task() } else task()
            part
        }
        await.await()
        val results = TreeMap<Int, EONObject>()
        parts.forEach { results.putAll(it) }
        results.values.forEach { arr.put(it) }
        return arr
    }
}
