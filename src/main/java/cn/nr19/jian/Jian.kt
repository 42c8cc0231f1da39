/*
 * Parses Jian source and evaluates the resulting node tree against a JianLeiApi scope, turning
 * each node type into a runtime value. Control enters through evalCode or runNode. These hand
 * blocks to runJ2 and every other node to execute, which recurses through value, operate, callFun,
 * member and index. Return, break and continue travel as ReturnException, BreakException and
 * ContinueException: returns are caught in runNode and callScriptFun, breaks and continues in
 * runFor's round. Nested blocks, loop rounds and function calls run in child JianLei2 scopes,
 * while function definitions are registered on the nearest enclosing scope that is not a JianLei2.
 * The conversion helpers at the end decide how mixed values compare, combine and print.
 */
package cn.nr19.jian

import cn.nr19.jian.exception.BreakException
import cn.nr19.jian.exception.ContinueException
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.exception.ReturnException
import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.factory.JsFactory
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianObject
import cn.nr19.jian.`object`.function.JianSystemFunctionObject
import cn.nr19.jian.parser.Parser
import cn.nr19.jian_view.utils.JianLayout
import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.BreakNode
import cn.nr19.jian.token.ContinueNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.ExNode
import cn.nr19.jian.token.FORX
import cn.nr19.jian.token.ForNode
import cn.nr19.jian.token.FuzhiNode
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.IFNode
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LayoutNode
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.NULL
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NotesNode
import cn.nr19.jian.token.PN
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.Obj1Node
import cn.nr19.jian.token.Obj2Node
import cn.nr19.jian.token.ReturnNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian.token.SuanNode
import cn.nr19.jian.token.SymbolNode
import cn.nr19.jian.token.VarNode
import cn.nr19.jian.token.WhenNode

/**
 * Jian 脚本引擎：解析（Parser）并在变量空间 JianLeiApi 中执行节点树。
 *
 * 值：文本 String，数字 Int/Long/Double，逻辑 Boolean，空 NULL，数组 ARR，键对值 EON，
 * 代码块 J2Node（作为值传递，如 监听("名",{..})），以及 JianObject 对象。
 * 调用 名(..) 先找脚本功能（lei.getFun），再找系统功能（lei.pJianSystemFun）；
 * 对象.名(..) 调用 JianObject.pFun，其余值的 .名(..) 按 名(值,..) 调用系统功能。
 */
object Jian {

    /** 系统功能对象，第一次使用时创建 */
    @JvmStatic
    var systemFunctionObject: JianSystemFunctionObject? = null

    /** 同 systemFunctionObject */
    @JvmStatic
    var systemFunction: JianSystemFunctionObject?
        get() = systemFunctionObject
        set(value) {
            systemFunctionObject = value
        }

    // ---------- 执行 ----------

    /**
     * 解析并执行代码，返回 返回 的值或最后一个语句的值（没有时为 ""）。
     * 出错时交给 listener 并返回 ""；listener 为空时抛出异常。
     */
    @JvmStatic
    @Throws(ParserException::class, TokenException::class)
    fun evalCode(code: String, lei: JianLeiApi, listener: OnJianParserListener?): Any {
        // When a listener is given, any exception goes to it; without a listener the exception
        // propagates unchanged.
        try {
            val j2 = Parser.parse(code, false)
            // A null result, such as from a block ending in a declaration, becomes empty text.
            return runNode(j2, lei) ?: ""
        } catch (e: TokenException) {
            if (listener == null) throw e
            // Only TokenException and ParserException carry a position, so only they get the line,
            // column and caret report; other exceptions are reported in their string form.
            val msg = formatErrorPosition(e.position, code, e.message ?: "语法错误")
            // A JianLogger receives lexer errors through syntaxError, whose default simply
            // forwards to onError.
            if (listener is JianLogger) listener.syntaxError(msg) else listener.onError(msg)
        } catch (e: ParserException) {
            if (listener == null) throw e
            listener.onError(formatErrorPosition(e.position, code, e.message ?: "执行失败"))
        } catch (e: Exception) {
            if (listener == null) throw e
            listener.onError("执行失败 $e")
        }
        // Reached only after the listener has been given the error.
        return ""
    }

    /**
     * 执行节点（通常是代码块），处理 返回；代码块的值为 返回 的值或最后一个语句的值
     */
    @JvmStatic
    @Throws(ParserException::class)
    fun runNode(node: Node, lei: JianLeiApi): Any? {
        return try {
            // A ReturnException from any depth ends the run with its value; returns inside script
            // functions are caught in callScriptFun instead.
            if (node is J2Node) runJ2(node, lei) else execute(node, lei)
        } catch (e: ReturnException) {
            e.returnContent
        }
    }

    /**
     * 计算一个节点的值。代码块在 lei 中逐句执行；其他节点按其类型求值。
     */
    @JvmStatic
    @Throws(ParserException::class)
    fun execute(node: Node, lei: JianLeiApi): Any? {
        // Declarations, definitions, listener registration, imports and comments evaluate to null,
        // while break, continue and return act by throwing. An unknown variable raises
        // ParserException at the node's position. An ENodes with one child evaluates that child;
        // with more, its text form is parsed again and run. E3Node and ExNode parse their text and
        // run it in a child scope. Any node not listed is returned as its own value.
        return when (node) {
            is J2Node -> runJ2(node, lei)
            is StrNode -> node.value
            is NumNode -> node.value
            is BooleanNode -> node.value
            is NULL -> node
            is NotesNode, is SymbolNode, is PN -> null
            is VarNode -> lei.getVar(node.name) ?: throw ParserException("未定义变量 ${node.name}", node.position)
            is NVarNode -> {
                // A declaration without an initializer stores NULL. An initializer that is a block
                // is stored as the block itself rather than its result.
                lei.createVar(node.name, node.value?.let { value(it, lei) } ?: NULL())
                null
            }
            is FuzhiNode -> assign(node, lei)
            is SuanNode -> suan(node, lei)
            is GFunNode -> callFun(node, lei)
            is Obj2Node -> member(node, lei)
            is Obj1Node -> index(value(node.left, lei), value(node.right, lei), node)
            is ARRNode -> ARR().apply { node.datas.forEach { add(value(it, lei)) } }
            is EONNode -> EON().apply { node.datas.forEach { (k, v) -> put(k, value(v, lei)) } }
            is EONJNode -> node.value?.let { execute(it, lei) }
            is ENodes -> if (node.datas.size == 1) execute(node.datas[0], lei)
                         else runNode(Parser.parse(node.toString(), false), lei)
            is IFNode -> runIf(node, lei)
            is WhenNode -> runWhen(node, lei)
            is ForNode -> runFor(node, lei)
            is NFunNode -> {
                addFun(node, lei)
                null
            }
            is NEventNode -> {
                // An event with no body from par2J2 registers an empty block.
                val j2 = node.par2J2() ?: J2Node()
                val target = node.target?.let { value(it, lei) }
                // The listener goes on the target when the target evaluates to a JianObject; with
                // no target, or any other target value, it goes on the current scope.
                if (target is JianObject) target.addListener(node.name, j2, lei) else lei.addListener(node.name, j2)
                null
            }
            is IMPORT -> {
                lei.addImport(node.name, node.path)
                null
            }
            is ReturnNode -> throw ReturnException(node.node?.let { value(it, lei) })
            is BreakNode -> throw BreakException()
            is ContinueNode -> throw ContinueException()
            is E3Node -> runNode(Parser.parse(node.value, false), JianLei2(lei))
            is ExNode -> runNode(Parser.parse(node.code, false), JianLei2(lei))
            is E2Node -> RuleExtractor.extract(lei, toDisplayText(lei.getVar("源") ?: ""), node.value)
            is JsNode -> JsFactory(toDisplayText(lei.getVar("源") ?: ""), lei, "").p(node.value)
            is FORX -> forx(node, lei)
            is LayoutNode -> parseView(node.code, lei, null, false)
            else -> node
        }
    }

    /**
     * 由布局代码（<布局> 的内容，见 JianLayout）生成视图，返回根视图。
     * 视图建在 lei 配置 "context" 给出的 Context 上，没有时用当前 Activity。
     * 出错时交给 listener 并返回 null；listener 为空时抛出异常。edit 为布局编辑器的调用标记，不影响结果。
     */
    @JvmStatic
    @Throws(ParserException::class, TokenException::class)
    fun parseView(code: String, lei: JianLeiApi, listener: OnJianParserListener?, edit: Boolean): Any? {
        // The Context is the scope's "context" setting when that is a Context, otherwise the top
        // Activity, otherwise the application.
        val ctx = lei.getConf("context") as? Context ?: ActivityUtils.getTopActivity() ?: Utils.getApp()
        // Only TokenException and ParserException go to the listener; other failures from
        // JianLayout.parse propagate.
        return try {
            JianLayout.parse(ctx, code, lei)
        } catch (e: TokenException) {
            if (listener == null) throw e
            listener.onError(formatErrorPosition(e.position, code, e.message ?: "布局错误"))
            null
        } catch (e: ParserException) {
            if (listener == null) throw e
            listener.onError(formatErrorPosition(e.position, code, e.message ?: "布局错误"))
            null
        }
    }

    /** 求值，null 变为 NULL（变量表与数组不存 null）；代码块作为值不执行 */
    private fun value(node: Node, lei: JianLeiApi): Any = if (node is J2Node) node else execute(node, lei) ?: NULL()

    /**
     * Runs a block in two passes. The first registers every NFunNode, so a function can be called
     * above its definition; the second runs the remaining statements in order. The block's value
     * is the value of the last statement that is not a definition, or null when there is none.
     */
    private fun runJ2(j2: J2Node, lei: JianLeiApi): Any? {
        // 功能先登记，可先调用后定义
        for (n in j2.nodes) if (n is NFunNode) addFun(n, lei)
        var last: Any? = null
        for (n in j2.nodes) {
            if (n is NFunNode) continue
            last = execute(n, lei)
        }
        return last
    }

    /** 功能登记到最外层空间（JianLei2 是临时空间，不存功能） */
    private fun addFun(f: NFunNode, lei: JianLeiApi) {
        // Walks up parent links past every JianLei2, so definitions inside nested blocks or loop
        // rounds land on the outer scope and outlive the temporary one.
        var l = lei
        while (l is JianLei2) l = l.parent
        l.addFun(f)
    }

    /**
     * Condition i pairs with stats[i], and a stats entry at index ifxs.size is the else branch.
     * For ifxs [a, b] and stats [s0, s1, s2]: if a is false and b is true, s1 runs; if both are
     * false, s2 runs; with only [s0, s1] and both false, the result is null. The first true
     * condition wins and later ones are not evaluated, and the chosen branch runs in a new
     * JianLei2.
     */
    private fun runIf(node: IFNode, lei: JianLeiApi): Any? {
        for (i in node.ifxs.indices) {
            if (toBoolean(value(node.ifxs[i], lei))) {
                return node.stats.getOrNull(i)?.let { runJ2(it, JianLei2(lei)) }
            }
        }
        return node.stats.getOrNull(node.ifxs.size)?.let { runJ2(it, JianLei2(lei)) }
    }

    /**
     * ifxs[0] is the subject, and each later ifxs[i] is a case compared with equal that selects
     * stats[i - 1]. A default exists when stats has as many entries as ifxs, which is one more
     * than there are cases. For ifxs [x, 1, 2] and stats [s0, s1, s2], x equal to 2 runs s1 and no
     * match runs s2; with stats [s0, s1], no match gives null.
     */
    private fun runWhen(node: WhenNode, lei: JianLeiApi): Any? {
        if (node.ifxs.isEmpty()) return null
        val v = value(node.ifxs[0], lei)
        for (i in 1 until node.ifxs.size) {
            if (equal(v, value(node.ifxs[i], lei))) {
                return node.stats.getOrNull(i - 1)?.let { runJ2(it, JianLei2(lei)) }
            }
        }
        return if (node.stats.size == node.ifxs.size) runJ2(node.stats.last(), JianLei2(lei)) else null
    }

    /**
     * A loop without a body or a left expression does nothing. Every form returns null, so a loop
     * never supplies a block's value.
     */
    private fun runFor(node: ForNode, lei: JianLeiApi): Any? {
        val body = node.stat ?: return null
        val left = node.left ?: return null
        // 每一轮在新空间执行，返回 true 表示跳出
        fun round(vararg vs: Any): Boolean {
            try {
                runJ2(body, JianLei2(lei, body, *vs))
            } catch (e: BreakException) {
                return true
            } catch (e: ContinueException) {
            }
            return false
        }
        // In the range form both bounds go through toInt once, before the loop starts. dao selects
        // an exclusive end: from 1 to 3 runs 1, 2, 3, but only 1, 2 when dao is true; a start past
        // the end runs nothing.
        if (node.right != null) {
            val start = toInt(value(left, lei))
            val end = toInt(value(node.right!!, lei))
            var i = start
            while (if (node.dao) i < end else i <= end) {
                if (round(i)) break
                i++
            }
            return null
        }
        // The single-value form depends on type. A Boolean loops while the left expression,
        // evaluated again after each round, stays true. A number n passes 0 to n-1, a map passes
        // each key and value, an iterable passes each item, and text passes each character as
        // one-character text. A map is checked before an iterable, and maps and iterables are
        // copied with toList first, so the body may change the collection without disturbing the
        // loop. Null keys or items are passed as NULL, and any other value raises ParserException
        // at the left expression.
        when (val v = value(left, lei)) {
            is Boolean -> {
                var b: Boolean = v
                while (b) {
                    if (round()) break
                    b = toBoolean(value(left, lei))
                }
            }
            is Number -> for (i in 0 until v.toInt()) if (round(i)) break
            is Map<*, *> -> for ((k, x) in v.entries.toList()) if (round(k ?: NULL(), x ?: NULL())) break
            is Iterable<*> -> for (x in v.toList()) if (round(x ?: NULL())) break
            is String -> for (c in v) if (round(c.toString())) break
            else -> throw ParserException("不能循环 ${toDisplayText(v)}", left.position)
        }
        return null
    }

    /** 对 left 的每一项（作为 源）按 right 取值，得到键对值数组 */
    private fun forx(node: FORX, lei: JianLeiApi): ARR {
        // A missing left gives an empty ARR, and a non-iterable value is treated as a one-item
        // list. Each item gets a fresh JianLei2 with the item bound to "源". Each EONJNode among
        // node.right.datas becomes a key of that item's EON, and other entries are skipped. Two
        // items and two entries yield an ARR of two EONs with two keys each.
        val res = ARR()
        val items = node.left?.let { value(it, lei) } ?: return res
        val list = if (items is Iterable<*>) items.toList() else listOf(items)
        for (item in list) {
            val scope = JianLei2(lei)
            scope.createVar("源", item ?: NULL())
            val eon = EON()
            for (r in node.right.datas) {
                if (r is EONJNode) eon[r.name] = r.value?.let { value(it, scope) } ?: NULL()
            }
            res.add(eon)
        }
        return res
    }

    /**
     * A missing left side makes the assignment do nothing; a missing right side assigns NULL.
     */
    private fun assign(node: FuzhiNode, lei: JianLeiApi): Any? {
        val left = node.left ?: return null
        var v = value(node.right ?: NULL(), lei)
        // A two-character symbol is a compound assignment whose first character is the operator
        // applied to the current value. With a holding 3, a += 2 calls operate(3, 2, "+") and
        // stores 5; with a holding "x", a += 1 stores "x1".
        if (node.symbol.length == 2) {
            v = operate(value(left, lei), v, node.symbol.substring(0, 1), node)
        }
        // The target can be a variable (set through setVar), an index into a list (key through
        // toInt), an index into a map (key as display text), or a named member of a map or
        // JianObject. Anything else raises ParserException.
        when (left) {
            is VarNode -> lei.setVar(left.name, v)
            is Obj1Node -> {
                val target = value(left.left, lei)
                val key = value(left.right, lei)
                @Suppress("UNCHECKED_CAST")
                when (target) {
                    is MutableList<*> -> (target as MutableList<Any>)[toInt(key)] = v
                    is MutableMap<*, *> -> (target as MutableMap<String, Any>)[toDisplayText(key)] = v
                    else -> throw ParserException("不能赋值 $left", node.position)
                }
            }
            is Obj2Node -> {
                val target = value(left.left, lei)
                // The member must be a plain name, because that name is used as the map key or
                // property name.
                val name = (left.right as? VarNode)?.name ?: throw ParserException("不能赋值 $left", node.position)
                // A null result from JianObject.setPar counts as a failed assignment and raises
                // ParserException.
                @Suppress("UNCHECKED_CAST")
                when (target) {
                    is MutableMap<*, *> -> (target as MutableMap<String, Any>)[name] = v
                    is JianObject -> target.setPar(name, v) ?: throw ParserException("不能赋值 $left", node.position)
                    else -> throw ParserException("不能赋值 $left", node.position)
                }
            }
            else -> throw ParserException("不能赋值 $left", node.position)
        }
        // The assignment itself has no value.
        return null
    }

    private fun suan(node: SuanNode, lei: JianLeiApi): Any {
        val op = node.ysf
        // A unary ! is parsed with a SymbolNode on the left and negates the truthiness of the
        // right side.
        if (node.left is SymbolNode && op == "!") return !toBoolean(value(node.right ?: NULL(), lei))
        val l = value(node.left ?: NULL(), lei)
        // The or and and operators short-circuit: the right side is evaluated only when the left
        // does not decide the result, and the result is a Boolean rather than either operand.
        when (op) {
            "或", "||" -> return toBoolean(l) || toBoolean(value(node.right ?: NULL(), lei))
            "且", "&&" -> return toBoolean(l) && toBoolean(value(node.right ?: NULL(), lei))
        }
        // For every other operator, both sides are evaluated before operate runs.
        return operate(l, value(node.right ?: NULL(), lei), op, node)
    }

    private fun operate(l: Any, r: Any, op: String, node: Node): Any {
        // Equality is handled first, then +. When either side of + is not a Number, + joins
        // display text, so "2" + 3 gives "23" and true + 1 gives "真1".
        when (op) {
            "==" -> return equal(l, r)
            "!=" -> return !equal(l, r)
            "+" -> if (l !is Number || r !is Number) return toDisplayText(l) + toDisplayText(r)
        }
        // Comparisons are numeric only when both sides are Numbers; otherwise the display texts
        // are compared character by character, so "10" < "9" is true.
        if (op in setOf("<", ">", "<=", ">=")) {
            val c = if (l is Number && r is Number) l.toDouble().compareTo(r.toDouble())
                    else toDisplayText(l).compareTo(toDisplayText(r))
            return when (op) {
                "<" -> c < 0
                ">" -> c > 0
                "<=" -> c <= 0
                else -> c >= 0
            }
        }
        // The remaining arithmetic accepts numbers and text that parses as a number, so "6" * "2"
        // gives the Int 12.
        if (!isNumber(l) || !isNumber(r)) throw ParserException("不能计算 $node", node.position)
        val a = toNumber(l)
        val b = toNumber(r)
        // Division and modulo by zero, including by 0.0, raise ParserException instead of
        // producing infinity or an arithmetic exception.
        if ((op == "/" || op == "÷" || op == "%") && b.toDouble() == 0.0) throw ParserException("除数为 0", node.position)
        // Floating point is used when either side is a Double or an integer division leaves a
        // remainder. 7 / 2 gives 3.5, while 6 / 2 stays integral and gives 3.
        if (a is Double || b is Double || ((op == "/" || op == "÷") && a.toLong() % b.toLong() != 0L)) {
            val x = a.toDouble()
            val y = b.toDouble()
            return when (op) {
                "+" -> x + y
                "-" -> x - y
                "*", "×" -> x * y
                "/", "÷" -> x / y
                "%" -> x % y
                else -> throw ParserException("未知运算符 $op", node.position)
            }
        }
        // Integer arithmetic runs in Long before narrowing.
        val x = a.toLong()
        val y = b.toLong()
        val v = when (op) {
            "+" -> x + y
            "-" -> x - y
            "*", "×" -> x * y
            "/", "÷" -> x / y
            "%" -> x % y
            else -> throw ParserException("未知运算符 $op", node.position)
        }
        // The result narrows to Int when it fits and neither operand was a Long, so Int.MAX_VALUE
        // + 1 comes back as the Long 2147483648.
        return if (v in Int.MIN_VALUE..Int.MAX_VALUE && a !is Long && b !is Long) v.toInt() else v
    }

    /**
     * Text counts as numeric when its trimmed form parses as a Double, so " 1.5 " and "1e3" both
     * qualify.
     */
    private fun isNumber(v: Any): Boolean = v is Number || (v is String && v.trim().toDoubleOrNull() != null)

    /**
     * Text becomes the narrowest of Int, Long or Double that parses it: "12" is Int 12,
     * "3000000000" is a Long, and "1.5" is a Double.
     */
    private fun toNumber(v: Any): Number = when (v) {
        is Number -> v
        else -> toDisplayText(v).trim().let { it.toIntOrNull() ?: it.toLongOrNull() ?: it.toDouble() }
    }

    /**
     * Numbers compare by double value, so 1 equals 1.0. NULL equals only NULL or null. When either
     * side is text, both are compared as display text, so "1" equals 1 and "真" equals true.
     * Anything else uses equals.
     */
    private fun equal(l: Any?, r: Any?): Boolean {
        if (l is Number && r is Number) return l.toDouble() == r.toDouble()
        if (l is NULL || r is NULL) return (l is NULL || l == null) && (r is NULL || r == null)
        if (l is String || r is String) return toDisplayText(l ?: "") == toDisplayText(r ?: "")
        return l == r
    }

    /**
     * A block argument is passed as the J2Node itself, such as a listener body, and null results
     * become NULL.
     */
    private fun args(pars: List<Node>, lei: JianLeiApi): List<Any> = pars.map { value(it, lei) }

    private fun callFun(node: GFunNode, lei: JianLeiApi): Any? {
        // 无名即括号表达式
        if (node.name.isEmpty()) return node.pars.lastOrNull()?.let { execute(it, lei) }
        // Arguments are evaluated once, left to right. A script function matching the name and
        // arguments is tried before the system functions, and a null from the system lookup is
        // reported as an undefined function together with the argument count.
        val args = args(node.pars, lei)
        lei.getFun(node.name, args)?.let { return callScriptFun(it, args, lei) }
        return lei.pJianSystemFun(node.name, *args.toTypedArray())
            ?: throw ParserException("未定义功能 ${node.name}(${args.size})", node.position)
    }

    /**
     * The call scope is a JianLei2 over the caller's scope. Parameters beyond the supplied
     * arguments get NULL, extra arguments are ignored, and the call yields null unless the body
     * throws a ReturnException.
     */
    private fun callScriptFun(f: NFunNode, args: List<Any>, lei: JianLeiApi): Any? {
        val scope = JianLei2(lei)
        for (i in f.pars.indices) scope.createVar(f.pars[i].name, args.getOrNull(i) ?: NULL())
        return try {
            f.j2?.let { runJ2(it, scope) }
            null
        } catch (e: ReturnException) {
            e.returnContent
        }
    }

    /**
     * A method call on a JianObject tries pFun first. A null result there, or any other receiver,
     * falls through to the system function with the receiver prepended: s.f(1) calls system f(s,
     * 1), and any error reports the count including the receiver. Property reads check Map before
     * JianObject, so an EON reads its own keys; a missing key or property gives NULL, and on other
     * values the name is called as a one-argument system function. Any other right-hand node is
     * evaluated on its own.
     */
    private fun member(node: Obj2Node, lei: JianLeiApi): Any? {
        val obj = value(node.left, lei)
        when (val right = node.right) {
            is GFunNode -> {
                val args = args(right.pars, lei)
                if (obj is JianObject) obj.pFun(lei, right.name, args)?.let { return it }
                return lei.pJianSystemFun(right.name, obj, *args.toTypedArray())
                    ?: throw ParserException("未定义功能 ${right.name}(${args.size + 1})", right.position)
            }
            is VarNode -> {
                return when (obj) {
                    is Map<*, *> -> obj[right.name] ?: NULL()
                    is JianObject -> obj.getPar(right.name, lei) ?: NULL()
                    else -> lei.pJianSystemFun(right.name, obj)
                        ?: throw ParserException("未定义 ${right.name}", right.position)
                }
            }
            else -> return execute(right, lei)
        }
    }

    /**
     * Out-of-range list or text indexes give NULL and "" respectively instead of throwing. Map
     * keys use display text, so m[1] reads the key "1", and "abc"[1] gives "b".
     */
    private fun index(obj: Any, key: Any, node: Node): Any = when (obj) {
        is List<*> -> obj.getOrNull(toInt(key)) ?: NULL()
        is Map<*, *> -> obj[toDisplayText(key)] ?: NULL()
        is String -> toInt(key).let { if (it in obj.indices) obj[it].toString() else "" }
        else -> throw ParserException("不能取下标 $node", node.position)
    }

    // ---------- 转换 ----------

    /** 运行值转为节点（写回源码或节点树时用） */
    @JvmStatic
    fun toNode(v: Any): Node = when (v) {
        is Node -> v
        is String -> StrNode(v)
        is Boolean -> BooleanNode(v)
        is Number -> NumNode(v)
        is Map<*, *> -> EONNode().apply { v.forEach { (k, x) -> put(k.toString(), toNode(x ?: NULL())) } }
        is Iterable<*> -> ARRNode().apply { v.forEach { add(toNode(it ?: NULL())) } }
        is Array<*> -> ARRNode().apply { v.forEach { add(toNode(it ?: NULL())) } }
        else -> StrNode(v.toString())
    }

    /**
     * null gives 0, a Boolean gives 1 or 0, and text goes through strToInt, so "3.9" gives 3 and
     * "x" gives 0.
     */
    @JvmStatic
    fun toInt(v: Any?): Int = when (v) {
        null -> 0
        is Number -> v.toInt()
        is Boolean -> if (v) 1 else 0
        is NumNode -> v.value.toInt()
        else -> strToInt(toDisplayText(v))
    }

    /**
     * Follows the same rules as toInt but keeps the fraction.
     */
    @JvmStatic
    fun toDouble(v: Any?): Double = when (v) {
        null -> 0.0
        is Number -> v.toDouble()
        is Boolean -> if (v) 1.0 else 0.0
        is NumNode -> v.value.toDouble()
        else -> strToDouble(toDisplayText(v))
    }

    /** 文本转整数，无效时为 0 */
    @JvmStatic
    fun strToInt(s: String): Int = s.trim().let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() ?: 0 }

    /** 文本转小数，无效时为 0 */
    @JvmStatic
    fun strToDouble(s: String): Double = s.trim().toDoubleOrNull() ?: 0.0

    /**
     * NULL, null, 0, empty text, "假" and "false" in any case are false. Every other value is true,
     * including the text "0" and an empty ARR or EON.
     */
    @JvmStatic
    fun toBoolean(v: Any?): Boolean = when (v) {
        null, is NULL -> false
        is Boolean -> v
        is Number -> v.toDouble() != 0.0
        is String -> v.isNotEmpty() && v != "假" && !v.equals("false", true)
        else -> true
    }

    /**
     * 显示用文本：文本与代码节点取其内容，数字去掉多余的 .0，其他值取源码形式
     */
    @JvmStatic
    fun toDisplayText(v: Any): String = when (v) {
        is String -> v
        is Double -> if (v == Math.floor(v) && !v.isInfinite() && Math.abs(v) < 1e15) v.toLong().toString() else v.toString()
        is Number -> v.toString()
        is Boolean -> if (v) "真" else "假"
        is NULL -> ""
        is StrNode -> v.value
        is E3Node -> v.value
        is E2Node -> v.value
        is JsNode -> v.value
        is ExNode -> v.code
        is NumNode -> toDisplayText(v.value)
        is Node -> v.toString()
        is Map<*, *>, is Iterable<*> -> toNode(v).toString()
        else -> v.toString()
    }

    /**
     * null becomes empty text instead of failing.
     */
    @JvmStatic
    fun toStringValue(v: Any?): String = if (v == null) "" else toDisplayText(v)

    /**
     * Gives the same result as toDisplayText.
     */
    @JvmStatic
    fun toStr(v: Any): String = toDisplayText(v)

    /**
     * 按关键字新建一个空的语句节点（编辑器插入用），其他名称为变量节点
     */
    @JvmStatic
    fun createNodeByKeyword(name: String): Node = when (name) {
        "变量" -> NVarNode()
        "功能" -> NFunNode().apply { j2 = J2Node() }
        "事件" -> NEventNode().apply { j2 = J2Node() }
        "如果" -> IFNode().apply { ifxs.add(ENodes()); stats.add(J2Node()) }
        "判断" -> WhenNode().apply { ifxs.add(ENodes()) }
        "循环" -> ForNode(NumNode(0), j2 = J2Node())
        "返回" -> ReturnNode()
        "跳出" -> BreakNode()
        "跳过" -> ContinueNode()
        "引用" -> IMPORT()
        "继承" -> InNode()
        "注释" -> NotesNode("")
        "真", "假" -> BooleanNode(name)
        "空" -> NULL()
        else -> VarNode(name)
    }

    /** 节点的源码 */
    @JvmStatic
    fun toCode(node: Node): String = node.toStr(0)

    /**
     * 报错位置说明：第几行第几列，附该行代码并用 ^ 指出位置
     */
    @JvmStatic
    fun formatErrorPosition(position: Int, code: String, msg: String): String {
        val pos = position.coerceIn(0, code.length)
        val lineStart = code.lastIndexOf('\n', pos - 1) + 1
        val lineEnd = code.indexOf('\n', pos).let { if (it < 0) code.length else it }
        val line = code.substring(0, pos).count { it == '\n' } + 1
        val column = pos - lineStart + 1
        val text = code.substring(lineStart, lineEnd)
        val mark = " ".repeat(pos - lineStart) + "^"
        return "$msg\n第${line}行 第${column}列\n$text\n$mark"
    }
}
