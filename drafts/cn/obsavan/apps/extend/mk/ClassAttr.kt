package cn.obsavan.apps.extend.mk

import app.script.ast.EventNode
import app.script.ast.ImportNode
import app.script.ast.Param
import app.script.ast.ScriptNode

/**
 * What the script editor knows about one class: its imports, variables (VarDecl2/VarDecl),
 * functions (FunctionDef/FuncDef), events and parameters, and the class it continues from
 * ([parent]), whose members [vars] and [funs] also list.
 */
class ClassAttr {
    var parent: ClassAttr? = null

    val imports = ArrayList<ImportNode>()
    val vars = ArrayList<ScriptNode>()
    val functions = ArrayList<ScriptNode>()
    val events = ArrayList<EventNode>()
    val params = ArrayList<Param>()

    /** Generic parameter name to the type it stands for here. */
    val genericMap = HashMap<String, String>()

    /** The same list as [vars]. */
    val attrs: ArrayList<ScriptNode>
        get() = vars

    /** The same list as [vars]. */
    val varNames: ArrayList<ScriptNode>
        get() = vars

    /** The same list as [functions]. */
    val datas: ArrayList<ScriptNode>
        get() = functions

    /** Own variables first, then the parent chain's. */
    fun vars(): List<ScriptNode> {
        val res = ArrayList<ScriptNode>(vars)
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
    fun funs(): List<ScriptNode> {
        val res = ArrayList<ScriptNode>(functions)
        parent?.let { res.addAll(it.funs()) }
        return res
    }
}
