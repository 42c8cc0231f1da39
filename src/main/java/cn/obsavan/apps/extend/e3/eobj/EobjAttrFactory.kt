package cn.obsavan.apps.extend.e3.eobj

import android.view.View
import app.script.ast.EventNode
import app.script.ast.FunctionDef
import app.script.ast.ImportNode
import app.script.ast.Param
import app.script.ast.TypeNode
import app.script.ast.VarDecl2
import cn.obsavan.apps.extend.ev.EvListView
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.extend.utils.ExtendUtils2
import script.ast.AstBuilder

/**
 * Builds the [ClassAttr] of a script object: of a built-in class from its [MethodTag] methods
 * (functions) and [ClickAction] methods (events), parameter names taken from [ParamName]; of a
 * script file from its top-level imports, variable declarations, functions and events.
 */
class EobjAttrFactory {

    /** The built-in object classes scripts may import by name. */
    fun typeList(): List<Class<*>> = listOf(EvListView::class.java)

    fun getTypeList(): List<Class<*>> = typeList()

    fun defaultImports(): List<Class<*>> = typeList()

    fun create(cls: Class<*>): ClassAttr {
        val attr = ClassAttr()
        for (m in cls.methods) {
            val isFun = m.isAnnotationPresent(MethodTag::class.java)
            val isEvent = m.isAnnotationPresent(ClickAction::class.java)
            if (!isFun && !isEvent) continue
            val params = ArrayList<Param>()
            m.parameterAnnotations.forEachIndexed { i, anns ->
                val name = anns.filterIsInstance<ParamName>().firstOrNull()?.name ?: "参数$i"
                params.add(Param(name, typeName(m.parameterTypes[i])))
            }
            if (isFun) {
                attr.functions.add(FunctionDef().apply {
                    name = m.name
                    this.params = params
                    returnType = TypeNode(typeName(m.returnType))
                })
            } else {
                attr.events.add(EventNode().apply {
                    setName(m.name)
                    setParams(params)
                })
            }
        }
        return attr
    }

    fun createAttr(cls: Class<*>): ClassAttr = create(cls)

    fun createClassAttr(cls: Class<*>): ClassAttr = create(cls)

    /**
     * A built-in class named [url] gives its attr; otherwise the script file at [path] is read,
     * or null when there is none.
     */
    fun create(url: String, path: String?): ClassAttr? {
        typeList().firstOrNull { it.name == url }?.let { return create(it) }
        if (path == null) return null
        val block = AstBuilder().parseScript(ExtendUtils2.INSTANCE.readFileOrEmpty(path)) ?: return null
        val attr = ClassAttr()
        for (line in block.lines) {
            when (line) {
                is ImportNode -> attr.imports.add(line)
                is VarDecl2 -> attr.vars.add(line)
                is FunctionDef -> attr.functions.add(line)
                is EventNode -> attr.events.add(line)
            }
        }
        return attr
    }

    /** A script file (.jian/.e3) or a built-in class runs as an object; other files are only registered. */
    fun isEobj(fileName: String, path: String): Boolean {
        if (typeList().any { it.name == fileName }) return true
        return path.endsWith(".jian", true) || path.endsWith(".e3", true)
    }

    private fun typeName(c: Class<*>): String = when {
        c == Int::class.javaPrimitiveType || c == Int::class.javaObjectType
                || c == Long::class.javaPrimitiveType || c == Long::class.javaObjectType -> "整数"
        c == Float::class.javaPrimitiveType || c == Double::class.javaPrimitiveType
                || Number::class.java.isAssignableFrom(c) -> "数字"
        c == Boolean::class.javaPrimitiveType || c == Boolean::class.javaObjectType -> "逻辑"
        c == String::class.java -> "文本"
        View::class.java.isAssignableFrom(c) -> "视图"
        else -> "通用"
    }
}
