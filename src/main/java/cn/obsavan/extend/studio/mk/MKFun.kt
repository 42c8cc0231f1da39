package cn.obsavan.extend.studio.mk

import app.script.ast.FunctionDef
import app.script.ast.Param
import app.script.ast.TypeNode
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.EonKey

/**
 * One function or event row of a module card (KrCardFun): its name, parameters (EonK2V entries
 * name:EonKey(type)), operation (EonE3, EonJs, EonText or E2Obj), return type and notes. Stored as
 * the object KrCardFun.toEONArray writes: 名称, 参数, 操作, 返回类型 and 注释.
 */
class MKFun {
    var name = ""
    var notes = ""
    var params: EONArray? = null
    var operation: Any? = null
    var returnType: String? = null

    /** The signature as the row shows it, e.g. "加载(地址:文本):文本"; the type 通用 is left out. */
    fun displayName(): String {
        val pars = params?.datas?.filterIsInstance<EonK2V>()?.joinToString(",") {
            val t = (it.value as? EonKey)?.value ?: ""
            if (t.isEmpty() || t == "通用") it.name else "${it.name}:$t"
        } ?: ""
        val t = returnType
        return if (t.isNullOrEmpty()) "$name($pars)" else "$name($pars):$t"
    }

    /** Name, parameters and return type as a FunctionDef, for the event picker. */
    fun toSignature(): FunctionDef {
        val def = FunctionDef()
        def.name = name
        params?.datas?.forEach {
            if (it is EonK2V) def.params.add(Param(it.name, (it.value as? EonKey)?.value ?: "通用"))
        }
        returnType?.let { if (it.isNotEmpty()) def.returnType = TypeNode(it) }
        return def
    }

    /**
     * The function as script text for EvalVisitor.evalScript, headed by kind ("功能" or "事件"),
     * e.g. "功能 加载(地址:文本):文本{\n...\n}". An e3 operation is its code; any other is its EON text.
     */
    fun toCode(kind: String): String {
        val pars = params?.datas?.filterIsInstance<EonK2V>()?.joinToString(",") {
            val t = (it.value as? EonKey)?.value ?: ""
            if (t.isEmpty()) it.name else "${it.name}:$t"
        } ?: ""
        val t = returnType
        val head = if (t.isNullOrEmpty()) "$kind $name($pars)" else "$kind $name($pars):$t"
        val op = operation
        val body = if (op is EonE3) op.value else op?.toString() ?: ""
        return "$head{\n$body\n}"
    }

    companion object {
        /**
         * Reads an object written by KrCardFun.toEONArray. Callers pass true for the second
         * argument; what it selected is not recoverable from them, and it is not read here.
         */
        @JvmStatic
        fun parse(obj: EONObject, @Suppress("UNUSED_PARAMETER") b: Boolean): MKFun {
            val f = MKFun()
            f.name = obj.getStr("名称") ?: ""
            f.params = obj.getArrayObj("参数")
            f.operation = obj["操作"]
            f.returnType = obj.getStr("返回类型")
            f.notes = obj.getStr("注释") ?: ""
            return f
        }
    }
}
