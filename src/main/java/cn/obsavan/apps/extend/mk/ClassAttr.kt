package cn.obsavan.apps.extend.mk

import app.script.ast.EventNode
import app.script.ast.FunctionDef
import app.script.ast.ImportNode
import app.script.ast.Param
import app.script.ast.VarDecl2

/**
 * What the script editor knows about one class: its imports, variables, functions, events and
 * parameters, and the class it continues from ([parent]), whose members vars(), funs() and
 * events() also list.
 */
class ClassAttr {
    var parent: ClassAttr? = null

    val imports = ArrayList<ImportNode>()
    val vars = ArrayList<VarDecl2>()
    val functions = ArrayList<FunctionDef>()
    val events = ArrayList<EventNode>()
    val params = ArrayList<Param>()

    /** Generic parameter name to the type it stands for here. */
    val genericMap = HashMap<String, String>()

    /** The same list as [vars]. */
    val attrs: ArrayList<VarDecl2>
        get() = vars

    /** The same list as [vars]. */
    val varNames: ArrayList<VarDecl2>
        get() = vars

    /** The same list as [functions]. */
    val datas: ArrayList<FunctionDef>
        get() = functions

    /** Own variables first, then the parent chain's. */
    fun vars(): List<VarDecl2> {
        val res = ArrayList<VarDecl2>(vars)
        parent?.let { res.addAll(it.vars()) }
        return res
    }

    /** Event name to its parameters, the parent chain's first, so own events replace theirs. */
    fun events(): Map<String, List<Param>> {
        val res = LinkedHashMap<String, List<Param>>()
        parent?.let { res.putAll(it.events()) }
        for (e in events) res[e.name] = e.params
        return res
    }

    /** Own functions first, then the parent chain's. */
    fun funs(): List<FunctionDef> {
        val res = ArrayList<FunctionDef>(functions)
        parent?.let { res.addAll(it.funs()) }
        return res
    }
}
