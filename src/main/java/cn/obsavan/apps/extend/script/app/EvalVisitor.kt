/*
 * Runs parsed E3 script trees with an ANTLR visitor in which each visit method returns the runtime
 * value of its node, while variables, functions and headers live in the LocalScope held in scope.
 * Script text enters through evalScript, which parses it with a listener that turns the first
 * syntax error into an E3Exception, and then runContext, which turns a thrown ReturnException into
 * its value and reports other E3Exceptions to the scope's listener unless direct is set. If
 * branches and loop bodies run in nested EvalVisitor instances from newInterpreter with direct set
 * to true, so return, break and continue exceptions pass through them to the enclosing loop or the
 * outer non-direct runner. Member reads, indexing, increments and assignments go through
 * resolveTarget, invokeMember and assignTarget, which choose their action by the runtime type of
 * the parent object and fall back to Java reflection.
 */
package cn.obsavan.apps.extend.script.app
import cn.obsavan.apps.extend.app.e3.exception.E3Exception

import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.appclass.AppClass
import cn.obsavan.apps.extend.e3.app.appclass.EStringFactory
import cn.obsavan.apps.extend.app.e3.exception.BreakException
import cn.obsavan.apps.extend.app.e3.exception.ContinueException
import cn.obsavan.apps.extend.app.e3.exception.ReturnException
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.e3.e3v.EvLinearLayout
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.utils.JsUtils
import cn.obsavan.apps.utils.RegexE2Utils
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.toDouble
import cn.obsavan.toolutils.toInt
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.e3.eobj.EobjAttrFactory
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ConsoleErrorListener
import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer
import org.antlr.v4.runtime.RuleContext
import org.antlr.v4.runtime.tree.TerminalNode
import org.apache.commons.lang3.StringEscapeUtils
import app.parse.E3BaseVisitor
import app.parse.E3Lexer
import app.parse.E3Parser
import app.eex.value.NamedValue
import app.eex.value.NullValue
import cn.obsavan.apps.extend.e3.run.EPaserUtils
import java.io.File
import java.math.BigInteger

/**
 * scope holds the variables and functions of this run, and direct decides whether runContext lets
 * exceptions through (true) or catches return values and E3Exceptions (false). The class also
 * implements ScriptContext by delegating to scope, so the interpreter itself can act as the root
 * parent in member lookup and assignment.
 */
open class EvalVisitor(
    var scope: LocalScope,
    val direct: Boolean = false
) : E3BaseVisitor<Any>(), ScriptContext {

    // 构建视图时是否同时把参数写入 datas
    var useDatas: Boolean = false

    /**
     * Registers a named function whose body is the first stat child, kept unevaluated. No
     * parameter list is read here, unlike visitFunParamsDef, and the node itself evaluates to
     * true.
     */
    override fun visitFunDef(ctx: E3Parser.FunDefContext): Any {
        val f = ScriptFunction()
        // 66: KEY
        val name = ctx.getToken(66, 0).text
        f.setName(name)
        f.block = ctx.getRuleContext(E3Parser.StatContext::class.java, 0)
        scope.registerFunction(f)
        return true
    }


    /**
     * Runs block in a child LocalScope placed at posX/posY, with a non-direct interpreter, so a
     * return inside the block ends only this call and its value becomes the result. Arguments
     * whose value is null are not bound.
     */
    open fun invokeBlock(posX: Float, posY: Float, block: E3Parser.StatContext, vararg args: NamedValue): Any {
        val f = LocalScope(scope,posX,posY)
        val j = EvalVisitor(f, false)
        args.forEach {
            it.value?.let { value -> j.scope.setVariable(it.name, value) }
        }
        return j.runContext(block)
    }

    /**
     * Parses code into a fresh token stream and runs it from the root rule. The listener is added
     * next to the parser's default console listener, so the error is printed and then thrown.
     * parser.root() runs before runContext is entered, so a syntax error escapes evalScript to its
     * caller even when direct is false.
     */
    open fun evalScript(code: String): Any {
        val listener = SyntaxErrorListener(code)
        val parser = E3Parser(CommonTokenStream(E3Lexer(ANTLRInputStream(code))))
        parser.addErrorListener(listener)
        return runContext(parser.root())
    }

    /**
     * A null visit result becomes 0. When direct is false, the payload of a ReturnException
     * becomes the result, and an E3Exception is printed, passed to the scope listener's onError
     * and turned into -1.
     */
    fun runContext(ctx: ParserRuleContext): Any {
        return if (direct) {
            visit(ctx) ?: 0
        } else {
            try {
                val r = visit(ctx)
                r ?: 0
            } catch (ret: ReturnException) {
                ret.any
            }catch (e: E3Exception) {
                e.printStackTrace()
                scope.getListener().onError(e)
                -1
            }
        }
    }

    /**
     * Throws on the first error the parser reports, carrying line:column, the message and the
     * whole source. Parsing stops there, so a tree that failed to parse is not evaluated.
     */
    class SyntaxErrorListener(private val code: String) : ConsoleErrorListener() {
        override fun syntaxError(
            recognizer: Recognizer<*, *>?,
            offendingSymbol: Any?,
            line: Int,
            charPositionInLine: Int,
            msg: String,
            e: RecognitionException?
        ) {
            throw E3Exception(-5, "语法错误 \n$line:$charPositionInLine $msg \n------------\n\n $code")
        }
    }

    override fun visitSuanStat(ctx: E3Parser.SuanStatContext): Any {
        return visit(ctx.getRuleContext(E3Parser.SuanContext::class.java, 0))
    }

    /**
     * Works like visitFunDef but also collects the parameter names in order. It adds the function
     * straight to scope.functions instead of calling registerFunction, and it yields Unit.
     */
    override fun visitFunParamsDef(ctx: E3Parser.FunParamsDefContext): Any {
        val f = ScriptFunction()
        for (pCtx in ctx.getRuleContexts(E3Parser.ParContext::class.java)) {
            f.params.add(readParamName(pCtx))
        }
        f.block = ctx.getRuleContext(E3Parser.StatContext::class.java, 0)
        val name = ctx.getToken(66, 0).text
        f.setName(name)
        scope.functions.add(f)
        return Unit
    }

    /**
     * super.visit dispatches back into this class's overrides for the ifx child, so the result is
     * the condition's own value.
     */
    override fun visitIfxExpr(ctx: E3Parser.IfxExprContext): Any {
        return super.visit(ctx.getRuleContext(E3Parser.IfxContext::class.java, 0))
    }

    /**
     * Any other text, such as 假, gives false. Only the English word is compared without regard to
     * case, so TRUE also counts.
     */
    override fun visitBoolean_(ctx: E3Parser.Boolean_Context): Boolean {
        // 真/是/true 视为真
        return ctx.text == "真" || ctx.text == "是" || ctx.text.equals("true", true)
    }

    /**
     * Typed parameters use the KEY() accessor and untyped ones the first KEY token. Any other
     * parameter form yields an empty name, which is still added to the parameter list.
     */
    fun readParamName(ctx: E3Parser.ParContext): String {
        return when (ctx) {
            is E3Parser.ParTypedContext -> ctx.KEY().text   // 取第一个 KEY 作为参数名
            is E3Parser.ParKeyContext -> {
                val name = ctx.getToken(66, 0).text
                name
            }
            else -> ""
        }
    }

    /**
     * Builds a ScriptCall without running it, because the caller decides where it runs: evaluate
     * for this scope, or invokeMember for an object. Arguments are evaluated eagerly, left to
     * right, at build time.
     */
    override fun visitFunCall(ctx: E3Parser.FunCallContext): Any {
        val call = ScriptCall()
        val name = ctx.getToken(66, 0).text
        call.setName(name)
        for (argCtx in ctx.getRuleContexts(E3Parser.GfunkeyContext::class.java)) {
            call.args.add(visit(argCtx))
        }
        return call
    }

    /**
     * The first KEY is the call name, and KEY(1) onward become the lambda's parameters. Example:
     * keys f, a, b with plain arguments x, y give the call f with args [x, y, function(a, b)].
     */
    override fun visitFunCallLambda(ctx: E3Parser.FunCallLambdaContext): Any {
        val call = ScriptCall()
        val name = ctx.KEY(0).text
        call.setName(name)
        for (argCtx in ctx.getRuleContexts(E3Parser.GfunkeyContext::class.java)) {
            call.args.add(visit(argCtx))
        }
        // 末尾语句块作为匿名函数追加到参数中，其余 KEY 为该函数的参数名
        val f = ScriptFunction()
        f.block = ctx.stat()
        if (ctx.KEY().size > 1) {
            for (i in 1 until ctx.KEY().size) {
                f.params.add(ctx.KEY(i).text)
            }
        }
        call.args.add(f)
        return call
    }

    /**
     * Chooses the number type from the literal text. A dot gives a Double. More than 10
     * characters, or 10 characters that do not fit an Int, give a Long. Anything else goes through
     * toInt. Example: 2147483647 stays Int, 2147483648 (ten digits) fails toIntOrNull and becomes
     * Long, and a 20-digit literal overflows toLong and throws.
     */
    override fun visitNum(ctx: E3Parser.NumContext): Number {
        if (ctx.text.contains(".")) {
            return toDouble(ctx.text)
        } else if (ctx.text.length > 10 || (ctx.text.length == 10 && ctx.text.toIntOrNull() == null)) {
            val text = ctx.text
            return if(text.isEmpty()) 0L else {
                try {
                    text.toLong()
                } catch (e: Exception) {
                    throw E3Exception(-5, "数值超出范围 $text")
                }
            }
        }
        return toInt(ctx.text)
    }



    /**
     * Conditions are tested in order, and the first true one runs its stat through a direct
     * interpreter on the same scope, so variables it sets stay visible and return, break and
     * continue pass outward. Each condition must evaluate to a Boolean or the cast fails. An else
     * exists when there is one more stat than conditions. With no match and no else, the result is
     * Unit.
     */
    override fun visitIfChain(ctx: E3Parser.IfChainContext): Any {
        // if / elseif
        for (i in ctx.ifx().indices) {
            val cond = visit(ctx.getRuleContext(E3Parser.IfxContext::class.java, i)) as Boolean
            if (cond) {
                val interp = newInterpreter(scope, true)
                return interp.runContext(ctx.getRuleContext(E3Parser.StatContext::class.java, i))
            }
        }
        // else：在新的子作用域中执行
        if (ctx.getRuleContexts(E3Parser.StatContext::class.java).size > ctx.ifx().size) {
            val interp = newInterpreter(LocalScope(scope), true)
            return interp.runContext(ctx.getRuleContext(E3Parser.StatContext::class.java, ctx.ifx().size))
        }
        return Unit
    }

    /**
     * Same as visitIfChain, except that the else branch also runs in the current scope and a chain
     * with no match yields an empty string instead of Unit.
     */
    override fun visitIfElse(ctx: E3Parser.IfElseContext): Any {
        // if / elseif
        for (i in ctx.ifx().indices) {
            val cond = visit(ctx.getRuleContext(E3Parser.IfxContext::class.java, i)) as Boolean
            if (cond) {
                val interp = newInterpreter(scope, true)
                return interp.runContext(ctx.getRuleContext(E3Parser.StatContext::class.java, i))
            }
        }
        // else：沿用当前作用域
        if (ctx.getRuleContexts(E3Parser.StatContext::class.java).size > ctx.ifx().size) {
            val interp = newInterpreter(scope, true)
            return interp.runContext(ctx.getRuleContext(E3Parser.StatContext::class.java, ctx.ifx().size))
        }
        return ""
    }

    /**
     * Builds an EONObject from its items in source order. Each item's key is its first KEY token
     * and its value is the visited zhi. A repeated key is simply put again, so how it is handled
     * is up to EONObject.put.
     */
    override fun visitObj(ctx: E3Parser.ObjContext): Any {
        val eon = EONObject()
        for (i in 0 until ctx.getRuleContexts(E3Parser.ObjItemContext::class.java).size) {
            val value = visit(ctx.getRuleContext(E3Parser.ObjItemContext::class.java, i).getRuleContext(E3Parser.ZhiContext::class.java,0))
            val key = ctx.getRuleContext(E3Parser.ObjItemContext::class.java, i).getToken(66, 0).text
            eon.put(key, value)
        }
        return eon
    }

    /**
     * Drops the first and last characters of the STR token (the quotes) and then expands Java
     * escapes, so a source literal containing backslash-t yields a string with a real tab.
     */
    override fun visitStr(ctx: E3Parser.StrContext): String {
        val txt = ctx.STR().text
        val raw = txt.substring(1, ctx.STR().text.length - 1)
        return StringEscapeUtils.unescapeJava(raw)
    }

    /**
     * An argument is either a plain value (zhi) or an inline anonymous function. For a function,
     * the parameters and the optional block are packed into a ScriptFunction without being run.
     */
    override fun visitGfunkey(ctx: E3Parser.GfunkeyContext): Any {
        if (ctx.zhi() != null) {
            return visit(ctx.zhi())
        }

        val f = ScriptFunction()

        // 匿名函数的参数
        for (pCtx in ctx.getRuleContexts(E3Parser.ParContext::class.java)) {
            f.params.add(readParamName(pCtx))
        }

        // 匿名函数的语句块
        val block = ctx.getRuleContext(E3Parser.StatContext::class.java, 0);
        // Without a block, f.block stays at the default of ScriptFunction.
        if (block != null) f.block = block

        return f
    }


    /**
     * Embedded e2, js and quoted E3 code runs at once, and its result is used as the value. Every
     * other form is handled by visiting the first child.
     */
    override fun visitZhi(ctx: E3Parser.ZhiContext): Any {

        return when {
            ctx.E2() != null -> evalE2Node(ctx.E2())  // <e2>...</e2>
            ctx.JS() != null -> evalJsNode(ctx.JS())  // <js>...</js>
            ctx.E3() != null -> evalE3Node(ctx.E3())  // 单引号包裹的 E3 代码
            ctx.getToken(54, 0) != null -> NullValue()   // NULL 直接返回 NullValue，不读变量
            else -> visit(ctx.getChild(0))
        }
    }


    /**
     * Removes the <e2> wrappers and evaluates the body against the script variable 源 as source
     * text. A missing or non-String 源 becomes an empty string through getStringVar.
     */
    fun evalE2Node(node: TerminalNode):String{
        val code = node.text
        val dCode = EONObject.unwrapEscaped(code,"<e2>","</e2>")
        return RegexE2Utils.INSTANCE.evalFirst(getStringVar("源"), dCode, scope, null)
    }

    /**
     * Runs the quoted body through evalScript on this same interpreter and scope, so definitions
     * it makes remain in scope. The body is parsed again each time the node is visited.
     */
    fun evalE3Node(node: TerminalNode):Any{
        val code = node.text
        val dCode = EONObject.unwrap(code, "'")
        return evalScript(dCode)
    }

    /**
     * Same source handling as evalE2Node, but the unwrapped body runs through JsUtils with this
     * scope.
     */
    fun evalJsNode(node: TerminalNode):Any{
        val code = node.text
        val dCode = EONObject.unwrapEscaped(code,"<js>","</js>")
        return JsUtils(getStringVar("源"), scope, null).run2(dCode)
    }

    /**
     * Short-circuits, so the right operand is visited only when the left does not settle the
     * result, and its side effects are skipped otherwise. 且 or && means AND, and any other
     * operator text is treated as OR. Both sides must be Booleans or the cast throws.
     */
    override fun visitLogic(ctx: E3Parser.LogicContext): Any {
        val left = visit(ctx.ifx(0)) as Boolean
        return when (ctx.getToken(39, 0).text) {
            "且", "&&" -> left && visit(ctx.ifx(1)) as Boolean
            else -> left || visit(ctx.ifx(1)) as Boolean
        }
    }

    /**
     * Both operands are evaluated before the operator is looked at, so side effects on either side
     * always happen.
     */
    override fun visitCompare(ctx: E3Parser.CompareContext): Any {
        val left = visit(ctx.suan(0))
        val right = visit(ctx.suan(1))

        // ✅ 1. 类型比较（===/是、!==/不是）
        when (ctx.op.text) {

            "===", "是" -> {
                // Compares only runtime classes: 1 是 2 is true because both are Integer, while 1 是
                // 1.0 is false (Integer against Double).
                return left::class.java == right::class.java
            }

            "!==", "不是" -> {
                return left::class.java != right::class.java
            }
        }

        val result: Boolean?
        // ✅ 2. 先看是否数字类型
        if (left is Number && right is Number) {
            // Numbers of any boxed type are compared by their double value, so 1 == 1.0 is true
            // here even though their classes differ. An operator outside these six gives null and
            // ends in the exception below.
            result = when (ctx.op.text) {
                ">" -> toDouble(left) > toDouble(right)
                "<" -> toDouble(left) < toDouble(right)
                ">=" -> toDouble(left) >= toDouble(right)
                "<=" -> toDouble(left) <= toDouble(right)
                "==" -> toDouble(left) == toDouble(right)
                "!=" -> !(toDouble(left) == toDouble(right))
                else -> null
            }
        } else {

            // ✅ 3. 如果类型不同，直接 false（避免 "" == 0 出 true）
            if (left::class.java != right::class.java) return false

            // ✅ 4. 本身就是 String / Boolean，按值相等
            if (left is String || left is Boolean) {
                // Strings and Booleans of the same class support only == and !=. Ordering them, as
                // in "a" < "b", gives null and throws.
                result = when (ctx.op.text) {
                    "==" -> left == right
                    "!=" -> !(left == right)
                    else -> null
                }
            } else {
                // ✅ 5. 转文本后比较
                result = when (ctx.op.text) {
                    "==" -> left.toString() == right.toString()
                    "!=" -> !(left.toString() == right.toString())
                    else -> null
                }
            }
        }

        // Reached with a null result only, meaning the chosen branch does not support the
        // operator. The message carries the expression text.
        return result ?: throw E3Exception(-1, "无效的比较，请确保比较值同类型，如文本比较文本，数值比较数值\n\n " + ctx.text)
    }


    // The script's value is its last statement's, not that of the EOF after it.
    override fun visitRoot(ctx: E3Parser.RootContext): Any = visit(ctx.stat())

    /**
     * The default visitChildren returns the last child's result, so a statement's value is its
     * last part's value. An empty statement yields an empty string.
     */
    override fun visitStat(ctx: E3Parser.StatContext): Any = visitChildren(ctx) ?: ""

    override fun visitStatWrap(ctx: E3Parser.StatWrapContext): Any =
        visit(ctx.getRuleContext(E3Parser.StatContext::class.java,0))

    /**
     * Unlike if conditions, any value is accepted here and converted through isTruthy instead of
     * being cast to Boolean.
     */
    override fun visitCondition(ctx: E3Parser.ConditionContext): Any {
        val value = visit(ctx.getRuleContext(E3Parser.IfxContext::class.java, 0))
        return isTruthy(value)
    }

    /**
     * Acts as a switch. The first zhi is the subject, each later zhi is a case compared with
     * Kotlin ==, and the first equal case runs the stat at its index minus one in this scope. When
     * there are as many stats as zhis, the last stat is the default. Example: subject 2, cases 1
     * and 2, three stats: the match at i = 2 runs stat 1, while subject 5 runs stat 2. Since ==
     * checks type, 2 does not match 2.0.
     */
    override fun visitTernary(ctx: E3Parser.TernaryContext): Any {
        val condition = visit(ctx.getRuleContext(E3Parser.ZhiContext::class.java, 0))
        for (i in 1 until ctx.zhi().size) {
            val branchCondition = visit(ctx.getRuleContext(E3Parser.ZhiContext::class.java, i))
            if (branchCondition == condition) {
                return visit(ctx.getRuleContext(E3Parser.StatContext::class.java, i - 1))
            }
        }
        return if (ctx.stat().size != ctx.zhi().size) {
             ""
        } else {
             visit(ctx.getRuleContext(E3Parser.StatContext::class.java, ctx.stat().size - 1))
        }
    }

    /**
     * Non-numeric operands throw. The operator text goes to calcNumbers, where an operator it does
     * not list yields 0.
     */
    override fun visitShift(ctx: E3Parser.ShiftContext): Any {
        val left = visit(ctx.suan(0))
        val right = visit(ctx.suan(1))
        if (left !is Number || right !is Number) {
            throw E3Exception(-1, "语法错误 " + ctx.text)
        }
        return calcNumbers(left, right, ctx.op.text)
    }

    override fun visitMod(ctx: E3Parser.ModContext): Any {
        val left = visit(ctx.suan(0))
        val right = visit(ctx.suan(1))
        if (left !is Number || right !is Number) {
            throw E3Exception(-5, "语法错误 " + ctx.text)
        }
        return calcNumbers(left, right, ctx.op.text)
    }

    /**
     * Numbers go to calcNumbers. With the + operator and a String on the left, the right side is
     * appended as text, so "a" + 1 gives "a1". A number on the left with a string on the right
     * throws.
     */
    override fun visitMul(ctx: E3Parser.MulContext): Any {
        val left = visit(ctx.suan(0))
        val right = visit(ctx.suan(1))

        if (left is Number && right is Number) {
            return calcNumbers(left, right, ctx.op.text)
        }else if(ctx.op.text == "+" && left is String){
            return "" + left + right
        }
        throw E3Exception(-5, "语法错误 " + ctx.text)
    }

    /**
     * Same rules as visitMul: 1 + "a" throws, because only a String on the left starts
     * concatenation.
     */
    override fun visitAdd(ctx: E3Parser.AddContext): Any {
        val left = visit(ctx.suan(0))
        val right = visit(ctx.suan(1))
        if (left is Number && right is Number) {
            return calcNumbers(left, right, ctx.op.text)
        }else if(ctx.op.text == "+" && left is String){
            return "" + left + right
        }
        throw E3Exception(-5, "语法错误 " + ctx.text)
    }


    /**
     * A bare identifier resolves through getStringVar, which returns the value only when it is a
     * String and an empty string otherwise. Other primaries are visited normally.
     */
    override fun visitPrimary(ctx: E3Parser.PrimaryContext): Any {
        if (ctx.KEY() != null) {
            val name = ctx.KEY().text
            return getStringVar(name)
        }
        return visit(ctx.getChild(0))
    }

    override fun visitSuanParen(ctx: E3Parser.SuanParenContext): Any {
        return visit(ctx.suan_par())
    }

    /**
     * Defines the variable through setVar, which calls scope.setVariable, whereas assignment goes
     * through assignExisting. Without an initializer the variable starts as an empty string.
     */
    override fun visitVarDef(ctx: E3Parser.VarDefContext): Any {
        if (ctx.zhi() != null) {
            setVar(ctx.KEY().text, visit(ctx.zhi()))
        } else {
            setVar(ctx.KEY().text, "")
        }
        return true
    }

    /**
     * Every gobj form resolves with this interpreter as the root parent, so the leftmost key is
     * read as a script variable through getValue.
     */
    override fun visitGobjChain(ctx: E3Parser.GobjChainContext): Any? {
        val target = this
        return resolveTarget(ctx,target, ctx)
    }

    /**
     * A null result is turned into an error here, while the chain, postfix and prefix forms may
     * return null.
     */
    override fun visitGobjKey(ctx: E3Parser.GobjKeyContext): Any {
        return resolveTarget(ctx, this, ctx) ?: throw E3Exception(-1, "读取对象失败 ${ctx.text}")
    }

    override fun visitGobjIndex(ctx: E3Parser.GobjIndexContext): Any {
        val target = this
        return resolveTarget(ctx, target, ctx) ?: throw E3Exception(-1, "对象类型不匹配 ${ctx.text}")
    }

    override fun visitGobjPostfix(ctx: E3Parser.GobjPostfixContext): Any? = resolveTarget(ctx, this, ctx)

    override fun visitGobjPrefix(ctx: E3Parser.GobjPrefixContext): Any? = resolveTarget(ctx, this, ctx)

    /**
     * Evaluates a gobj path recursively while passing parent along. A chain resolves its left part
     * and uses that result as the parent of its right part, so in a.b.c, a is read from the
     * interpreter, b from a, and c from a.b. context is the outermost rule and is used only in
     * error messages. A case that falls out of the when ends in the unrecognized-command
     * exception.
     */
    fun resolveTarget(context: RuleContext,parent: Any?, target: E3Parser.GobjContext): Any?{
        when(target){
            is E3Parser.GobjIndexContext -> {
                val baseSub = resolveTarget(context, parent, target.gobj())
                val index = visit(target.zhi())
                // An array needs a numeric index, truncated by toInt, and an object needs a String
                // key. A missing object key reads as an empty string. Any other pairing falls
                // through to the exception at the end.
                if (baseSub is EONArray) {
                    if (index is Number) return baseSub[index.toInt()]
                } else if (baseSub is EONObject && index is String) {
                    return baseSub[index] ?: ""
                }
            }
            is E3Parser.GobjChainContext -> {
                val base = resolveTarget(context, parent, target.gobj(0))
                return resolveTarget(context, base, target.gobj(1))
            }
            is E3Parser.GobjKeyContext -> {
                // A key can be a plain name, looked up on parent; a call, built into a ScriptCall
                // and run on parent; or a literal or expression, which ignores parent and yields
                // its own value.
                return if(target.gobj_jian().KEY() != null) {
                    invokeMember(context,parent, target.gobj_jian().KEY().text)
                } else if(target.gobj_jian().gfun() != null) {
                    val invoke = visit(target.gobj_jian().gfun())
                    invokeMember(context,parent, invoke)
                } else if(target.gobj_jian().getRuleContext(E3Parser.NumContext::class.java,0) != null){
                    val b = target.gobj_jian().getRuleContext(E3Parser.NumContext::class.java,0)
                    visitNum(b)
                } else if(target.gobj_jian().getRuleContext(E3Parser.StrContext::class.java,0) != null){
                    val b = target.gobj_jian().getRuleContext(E3Parser.StrContext::class.java,0)
                    visitStr(b)
                } else if(target.gobj_jian().getRuleContext(E3Parser.Boolean_Context::class.java,0) != null){
                    val b = target.gobj_jian().getRuleContext(E3Parser.Boolean_Context::class.java,0)
                    visitBoolean_(b)
                } else if(target.gobj_jian().getRuleContext(E3Parser.SuanbContext::class.java,0) != null){
                    val b = visit(target.gobj_jian().getRuleContext(E3Parser.SuanbContext::class.java,0))
                    b
                }
                else {
                    throw E3Exception(-1, "[gobj3]未知错误")
                }
            }
            is E3Parser.GobjPostfixContext -> {
                // Post-increment reads the current number, writes back the value plus or minus 1
                // through assignTarget against the original parent, and returns the old value.
                // With i = 5, i++ yields 5 and leaves 6. The sub-path is resolved both here and
                // inside assignTarget, so an index expression within it is evaluated twice.
                val baseSub = resolveTarget(context, parent, target.gobj())

                if (baseSub is Number) {
                    assignTarget(context, parent!!, target.gobj(), EPaserUtils.calculate(baseSub, if(target.op.text == "++") "+" else "-", 1))
                    return baseSub
                } else {
                    throw E3Exception(-5, "命令无效,仅支持数值自增、自减  ${target.text} \n ${context.text}")
                }

            }
            is E3Parser.GobjPrefixContext -> {
                // Pre-increment does the same write-back but returns the new value, so with i = 5,
                // ++i yields 6.
                val baseSub = resolveTarget(context, parent, target.gobj())

                if (baseSub is Number) {
                    val res = EPaserUtils.calculate(baseSub, if(target.op.text == "++") "+" else "-", 1)
                    assignTarget(context, parent!!, target.gobj(), res)
                    return res
                } else {
                    throw E3Exception(-5, "命令无效,仅支持数值自增、自减  ${target.text}")
                }
            }
        }
        throw E3Exception(-5, "[gobj]命令无法识别  ${target.text}")
    }


    /**
     * Resolves <url>.jian against scope.classPath and, when the file exists, runs it with
     * evalScript in this scope so its definitions become visible here. A missing file, or an
     * exception from the existence check, is skipped without an error.
     */
    override fun visitLoad(ctx: E3Parser.LoadContext): Any {
        val fileName = ctx.getRuleContext(E3Parser.UrlContext::class.java, 0).text

        val jianPath = ExtendUtils2.INSTANCE.resolvePath("$fileName.jian", scope.classPath)
        val jlp = try { File(jianPath).exists() } catch (e: Exception) { false }

        if(jlp){
            val jianCode = FileIOUtils.readFile2String(jianPath)
            evalScript(jianCode)
        }
        return Unit
    }

    /**
     * Unlike load, a missing file is an error. Files that EobjAttrFactory recognises are executed
     * through scope.runScript and the result is bound to the given name. For other files only the
     * path is recorded in scope.headers under that name.
     */
    override fun visitImportFile(ctx: E3Parser.ImportFileContext): Any {
        val fileName = ctx.getRuleContext(E3Parser.UrlContext::class.java, 0).text

        val path = ExtendUtils2.INSTANCE.findExistingFile(fileName, scope.classPath)
            ?: throw E3Exception(-1, "引用类文件不存在或无效 $fileName")


        if (EobjAttrFactory().isEobj(fileName, path)) {
            val eob = scope.runScript(path)
            setVar(ctx.getToken(66, 0).text, eob)
        } else {
            // 非 eobj 文件：只登记路径
            scope.headers[ctx.getToken(66, 0).text] = path
        }
        return Unit
    }

    /**
     * Used when a ScriptCall's parent is a ScriptContext. EPaserUtils.dispatch runs it against
     * this scope, and a null result becomes Unit.
     */
    override fun evaluate(e: ScriptCall): Any {
        return EPaserUtils.dispatch(scope, e) ?: Unit
    }

    /**
     * Break and continue are thrown as exceptions and caught by the loop helpers. Loop bodies and
     * if branches run in direct interpreters, which do not catch, so these exceptions reach the
     * enclosing loop.
     */
    override fun visitJumpStat(ctx: E3Parser.JumpStatContext): Any {
        // 47: BREAK, 48: CONTINUE
        if (ctx.getToken(47, 0) != null) {
            throw BreakException("")
        }
        if (ctx.getToken(48, 0) != null) {
            throw ContinueException("")
        }
        // A comment statement evaluates to 0, and a statement with a single other child evaluates
        // that child. Anything else is logged and yields 0.
        return when {
            ctx.COMMENT() != null -> 0
            ctx.E2() != null -> evalE2Node(ctx.E2())
            ctx.JS() != null -> evalJsNode(ctx.JS())
            ctx.E3() != null -> evalE3Node(ctx.E3())
            ctx.INVALID() != null -> {
                throw E3Exception(-5, ctx.text)
            }
            ctx.childCount == 1 -> visit(ctx.getChild(0))
            else -> {
                App.log("error", ctx.text)
                0
            }
        }
    }

    /**
     * Accepts an EONArray, binding each element of datas, or a non-negative Int n, binding 0 to
     * n-1. The loop variable is named it unless a KEY is given. Each iteration runs through
     * runLoopBody in a new child scope. Continue moves to the next item, break ends the loop, and
     * return passes outward. A Long or Double count, or a negative Int, throws.
     */
    override fun visitForEach(ctx: E3Parser.ForEachContext): Any {
        val iterableVal = visit(ctx.getRuleContext(E3Parser.GobjContext::class.java, 0))
        when (iterableVal) {
            is EONArray -> {
                for (i in 0 until iterableVal.datas.size) {
                    val iteVal = iterableVal.datas[i]
                    try {
                        val nv = NamedValue("it", iteVal)
                        if (ctx.KEY() != null) {
                            nv.name = ctx.KEY().text
                        }
                        runLoopBody(ctx.stat(), nv)
                    } catch (be: ContinueException) {
                    } catch (b: BreakException) {
                        break
                    }
                }
            }

            is Int -> {
                if (iterableVal >= 0) {
                    for (i in 0 until iterableVal) {
                        try {
                            val nv = NamedValue("it", i)
                            if (ctx.KEY() != null) {
                                nv.name = ctx.KEY().text
                            }
                            runLoopBody(ctx.stat(), nv)
                        } catch (be: ContinueException) {
                        } catch (b: BreakException) {
                            break
                        }
                    }
                } else {
                    throw E3Exception(-1, "奇奇怪怪的BUG又变多了 循环值需为数组或正整数")
                }
            }
            else ->{
                throw E3Exception(-1, "奇奇怪怪的BUG又变多了 循环值需为数组或正整数")
            }
        }
        return Unit
    }

    /**
     * Builds a fresh child scope at the parent's position on every call, so variables declared in
     * one iteration do not carry into the next. The interpreter is direct, so break, continue and
     * return escape to the caller. Arguments with a null value are not bound.
     */
    private fun runLoopBody(block: E3Parser.StatContext, vararg args: NamedValue): Any {
        val j = newInterpreter(LocalScope(scope, scope.posX, scope.posY), true)
        args.forEach { arg -> arg.value?.let { j.scope.setVariable(arg.name, it) } }
        return j.runContext(block)
    }

    /**
     * Booleans are used as they are. Numbers and strings are truthy when toInt of them is
     * non-zero. Every other type, objects and arrays included, is false.
     */
    fun isTruthy(value: Any): Boolean {
        return when (value) {
            is Boolean -> value
            is Number -> toInt(value) != 0
            is String -> toInt(value) != 0
            else -> false
        }
    }

    /**
     * Both bounds must be non-negative Ints with start no greater than end, or an E3Exception is
     * thrown.
     */
    override fun visitForRange(ctx: E3Parser.ForRangeContext): Any {
        val startVal = visitNumvalue(ctx.numvalue(0))
        val endVal = visitNumvalue(ctx.numvalue(1))

        if (startVal !is Int || startVal < 0) {
            throw E3Exception(-5, "无效的语法，循环值需要为正整数 ${ctx.numvalue(0)}")
        } else if (endVal !is Int || endVal < 0) {
            throw E3Exception(-5, "无效的语法，循环值需要为正整数 ${ctx.numvalue(1)}")
        } else if (endVal < startVal) {
            throw E3Exception(-5, "奇奇怪怪的代码又变多了 右则值不可少于左则值")
        }
        // The .. operator includes the end and any other operator excludes it: with bounds 1 and
        // 3, .. binds 1, 2, 3, while the other form binds 1, 2. Equal bounds with the exclusive
        // form run zero times.
        val includeEnd = ctx.op.text == ".."
        val startNum: Int = startVal.toInt()
        val endNum: Int = endVal.toInt()

        if (includeEnd) {
            for (i in startNum..endNum) {
                try {
                    val nv = NamedValue("it", i)
                    if (ctx.KEY() != null) {
                        nv.name = ctx.KEY().text
                    }
                    runLoopBody(ctx.stat(), nv)
                } catch (be: ContinueException) {
                } catch (b: BreakException) {
                    break
                }
            }
        } else {
            for (i in startNum until endNum) {
                try {
                    val nv = NamedValue("it", i)
                    if (ctx.KEY() != null) {
                        nv.name = ctx.KEY().text
                    }
                    runLoopBody(ctx.stat(), nv)
                } catch (be: ContinueException) {
                } catch (b: BreakException) {
                    break
                }
            }
        }
        return Unit
    }

    /**
     * Builds a view tree from a flat list of rules, each tagged with a level by visitLayoutrule.
     * The first rule is the root. A view whose level is above the previous one is added under it.
     * Otherwise the walk climbs ancestors until it finds an E3V whose level is lower. Example with
     * levels 0, 1, 1: the second view goes under the root, and the third climbs from the second
     * back to the root. With no rules, an empty EvLinearLayout is returned.
     */
    override fun visitLayout(ctx: E3Parser.LayoutContext): Any {
        if (ctx.layoutrule().isEmpty()) {
            return EvLinearLayout(App.activity!!)
        }
        val view : View = visitLayoutrule(ctx.layoutrule(0)) as View
        var level: Int

        var pre = view
        var preLevel = 0

        for (a in 1 until ctx.layoutrule().size) {
            val child = visitLayoutrule(ctx.layoutrule(a)) as View
            level = child.getTag(R.id.level) as Int

            // 层级不大于上一个视图时，向上查找可容纳它的父视图
            while (level <= preLevel) {
                while (pre.parent !is E3V && pre.parent != null)
                    pre = pre.parent as ViewGroup;
                // Climbing past the topmost view means no ancestor can hold the child, which is an
                // error.
                if (pre.parent == null) {
                    throw E3Exception(-5, "若子级视图需加 > ?")
                } else {
                    pre = pre.parent as ViewGroup
                    (pre.getTag(R.id.level) as? Int)?.let {preLevel = it}
                }
            }
            // If pre cannot hold children, the child is not added and pre and preLevel stay the
            // same.
            if (pre is ViewGroup) {
                pre.addView(child)
                pre = child
                preLevel = level
            }
        }
        return view as E3V
    }

    /**
     * KEY(0) names a function that must produce an E3V view. Each later KEY(i+1) pairs with zhi(i)
     * as a parameter name and value for setPar. With useDatas set, the value is also stored in
     * view.ev.attrs, and the map is created on first use. Each value is visited exactly once in
     * either branch.
     */
    override fun visitLayoutrule(ctx: E3Parser.LayoutruleContext): Any {
        val functionName = ctx.KEY(0).text
        var view: Any = evaluate(ScriptCall(functionName))
        if (view !is E3V) {
            throw E3Exception(-1, "无法解析视图类型 " + ctx.KEY(0).text)
        }

        // 参数赋值：根据 useDatas 的状态决定赋值行为
        if (useDatas) {
            for (i in 0 until ctx.zhi().size) {
                if (ctx.KEY(i + 1) != null) {
                    // 同时写入 datas 并调用 setPar
                    val value = visit(ctx.zhi(i))
                    (view.ev.attrs ?: HashMap<String, Any?>().also { view.ev.attrs = it })[ctx.KEY(i + 1).text] = value
                    view.setPar(ctx.KEY(i + 1).text, value)
                }
            }
        } else {
            // 不使用 datas 时，不赋值给 datas，只调用 setPar
            for (i in 0 until ctx.zhi().size) {
                if (ctx.KEY(i + 1) != null) {
                    view.setPar(ctx.KEY(i + 1).text, visit(ctx.zhi(i)))
                }
            }
        }

        // 以 token 37 的个数作为视图层级
        (view as View).setTag(R.id.level, ctx.getTokens(37).size)
        return view
    }

    /**
     * The condition is evaluated again through isTruthy in this scope before each iteration, so
     * the loop ends only when something the condition reads changes or the body breaks. Each
     * iteration runs in a fresh child scope.
     */
    override fun visitWhile(ctx: E3Parser.WhileContext): Any {
        while (true) {
            val conditionValue = visit(ctx.getRuleContext(E3Parser.IfxContext::class.java, 0))
            if (isTruthy(conditionValue)) {
                try {
                    runLoopBody(ctx.getRuleContext(E3Parser.StatContext::class.java, 0))
                } catch (be: ContinueException) {
                } catch (b: BreakException) {
                    break
                }
            } else {
                break
            }
        }
        return Unit
    }
    /**
     * Return works by throwing a ReturnException. It unwinds through direct interpreters until a
     * non-direct runContext, such as the one in invokeBlock, turns it into the result. A bare
     * return carries 0.
     */
    override fun visitReturn(ctx: E3Parser.ReturnContext): Any {
        if (ctx.zhi() != null) {
            val value = visit(ctx.zhi())
            throw ReturnException(value)
        } else {
            throw ReturnException(0)
        }
    }

    /**
     * Used only when an item is visited on its own, because visitObj reads the parts of each item
     * directly.
     */
    override fun visitObjItem(ctx: E3Parser.ObjItemContext): Any {
        val name = ctx.getToken(66, 0).text
        val value = visit(ctx.getRuleContext(E3Parser.ZhiContext::class.java, 0))
        return NamedValue(name, value)
    }

    /**
     * Elements are evaluated and appended in source order.
     */
    override fun visitArr(ctx: E3Parser.ArrContext): Any {
        val eaa = EONArray()
        val kCtxs = ctx.getRuleContexts(E3Parser.ZhiContext::class.java)
        for (kCtx in kCtxs) {
            eaa.datas.add(visit(kCtx))
        }
        return eaa
    }

    /**
     * Because it is open, an override changes the interpreter used for every if branch and loop
     * body in this class. invokeBlock builds an EvalVisitor directly instead.
     */
    open fun newInterpreter(data: LocalScope, direct: Boolean): EvalVisitor {
        val j = EvalVisitor(data,direct)
        return j
    }


    /**
     * The target is the resolved gobj prefix, or this interpreter for a plain name, and KEY is the
     * member on it. The right side is evaluated before the operator is checked. With =, script
     * contexts are written through assignExisting, which updates an existing variable, and views
     * through setPar.
     */
    override fun visitAssign(ctx: E3Parser.AssignContext): Any {
        val target = if (ctx.gobj() != null) {
            resolveTarget(ctx,this, ctx.gobj())
        } else {
            this
        }
        val key = ctx.KEY().text
        val value = visit(ctx.getRuleContext(E3Parser.ZhiContext::class.java, 0))
        when (ctx.op.text) {
            "=" -> {
                when (target) {
                    is ScriptContext -> target.assignExisting(key, value)
                    is E3V -> target.setPar(key, value)
                    else -> throw E3Exception(-1, "赋值失败，匹配对象失败 ${ctx.gobj().text}")
                }
                return true
            }
            "+=", "-=", "*=", "/=" -> {
                // Compound operators read the current value first. With two numbers, the first
                // character of the operator selects the arithmetic: x = 7 followed by x -= 2
                // stores 5. With += and any non-number, the two are joined as text, so "a" += 1
                // stores "a1". The other compound operators throw on non-numbers.
                val origin = invokeMember(ctx, target, ctx.KEY().text)
                if (origin is Number && value is Number) {
                    assignTarget(ctx,target!!, ctx.KEY().text, EPaserUtils.calculate(origin, ctx.op.text.substring(0, 1), value))
                } else {
                    if (ctx.op.text == "+=") {
                        assignTarget(ctx,target!!, ctx.KEY().text, "" + origin + value)
                    } else {
                        throw E3Exception(-1, "无效的赋值操作 ${ctx.op.text} ，请确保赋值双方都为数值类型")
                    }
                }
                return true
            }
            else -> throw E3Exception(-1, "赋值失败，无效赋值符 ${ctx.op.text}")
        }
    }

    /**
     * Builds a handler from the parameters and block and attaches it to the target. On a
     * ScriptContext it is registered as a function, and on an E3V it is added as an event listener
     * together with the current scope. Any other target is only logged, and the result is true.
     */
    override fun visitEventDef(ctx: E3Parser.EventDefContext): Any {
        val context = if (ctx.gobj() != null) {
            resolveTarget(ctx, this, ctx.gobj())
        } else {
            this
        }
        val func = ScriptFunction()
        for (pCtx in ctx.getRuleContexts(E3Parser.ParContext::class.java)) {
            func.params.add(readParamName(pCtx))
        }
        func.block = ctx.getRuleContext(E3Parser.StatContext::class.java, 0)
        val name = ctx.getToken(66, 0).text
        func.setName(name)
        when (context) {
            is ScriptContext -> {
                context.registerFunction(func)
                return Unit
            }
            is E3V -> {
                context.addEventListener(scope,func)
                return Unit
            }
        }
        App.log("未知类型", context!!.javaClass)
        return true
    }

    /**
     * Runs one step of a member path, chosen by the kind of member: a ScriptCall runs on parent, a
     * String is read from parent, EmbeddedCode is executed, and a NullValue passes through. An
     * E3Exception gets the position of context appended to its log message before it is rethrown.
     */
    fun invokeMember(context: RuleContext, parent: Any?, member: Any): Any? {
        try {
            when (member) {
                is ScriptCall -> {
                    // These parent types handle the call themselves and return directly, so the
                    // fallbacks below apply only to other parents, such as numbers, booleans or
                    // null.
                    when (parent) {
                        is String -> {
                            return EStringFactory().run(parent, member)
                        }
                        is ScriptContext -> {
                            return parent.evaluate(member)
                        }
                        is AppClass -> {
                            return parent.run(scope, member)
                        }
                        is EONObject -> {
                            return parent.run(member)
                        }
                        is EONArray -> {
                            return parent.runFun(member) ?: throw E3Exception(-1, "未定义功能 $member")
                        }
                        is E3V -> {
                            return parent.gFun(scope, member) ?: throw E3Exception(-1, "未定义功能 ${member.name}")
                        }
                    }
                    val objName: String = ""

                    // 处理无参数的扩展函数
                    if (member.args.size == 0) {
                        // Built-in conversions for calls without arguments. 长度 gives 1 for a
                        // Boolean and otherwise the length of toString, so 12345 gives 5. The
                        // radix names parse the text with BigInteger in that radix and print it in
                        // decimal, so 到二进制 on 101 gives "5" and 到十六进制 on 10 gives "16".
                        when (member.name) {
                            "长度" -> {
                                return if (parent is Boolean) 1 else parent!!.toString().length
                            }
                            "到文本" -> return if(parent is EONArray || parent is EONObject) parent.toString()
                            else parent?.toString() ?: objName
                            "到整数" -> return toInt(parent)
                            "到小数" -> return toDouble(parent)
                            "到十进制" -> return BigInteger(parent?.toString() ?: objName, 10).toString()
                            "到十六进制" -> return BigInteger(parent?.toString() ?: objName, 16).toString()
                            "到二进制" -> return BigInteger(parent?.toString() ?: objName, 2).toString()
                        }
                    }
                    // 处理带参数的扩展函数
                    if (member.name in arrayOf("比较")) {
                        // With a String parent, a String and a Boolean, 比较 compares text, ignoring
                        // case when the Boolean is true. With a single argument it compares with
                        // Kotlin ==.
                        if (parent is String && member.args.size == 2 && member.args[0] is String && member.args[1] is Boolean) {
                            val ignoreCase = member.args[1] as Boolean
                            val items = member.args[0] as String
                            return parent.equals(items, ignoreCase)
                        }else if(member.args.size == 1){
                            return parent == member.args[0]
                        }
                    }

                    // 其余按方法名反射调用，失败时落到末尾的类型错误
                    val result = reflectCall(context, parent, member, objName)
                    // reflectCall returns null only when no matching method was found or the
                    // invocation failed, and execution then drops to the unknown-type exception at
                    // the end.
                    if (result != null) return result
                }
                is String -> {
                    // 尝试取对象
                    var eov: Any? = null

                    // Reads a named member: variables for script contexts (a missing one throws
                    // with the source text), parameters for views, page variables, named
                    // properties of an EONArray, and keys of an EONObject. A NullValue parent
                    // yields itself, so reading through a null value keeps returning NullValue
                    // instead of failing.
                    when (parent) {
                        is ScriptContext -> {
                            eov = parent.getValue(member) ?: throw E3Exception(-1, "变量或对象未定义、不存在 $member \n\n ${context.text}")
                        }
                        is E3V -> {
                            eov = parent.getPar(member)
                        }
                        is Page -> {
                            eov = parent.gVar(member)
                        }
                        is EONArray -> {
                            eov = parent.gPar(member)
                        }
                        is EONObject -> {
                            eov = parent[member]
                        }
                        is NullValue -> {
                            return parent
                        }
                        else -> {
                            // 长度 also works here as a property. Otherwise a field with exactly
                            // that name, declared on the runtime class, is read by reflection, and
                            // a null field reads as 0. Inherited fields are not found by
                            // getDeclaredField.
                            if (member == "长度") {
                                return if (parent is Boolean) 1 else parent!!.toString().length
                            }
                            // 尝试取字段
                            try {
                                val f = parent!!::class.java.getDeclaredField(member)
                                f.isAccessible = true
                                return f.get(parent) ?: 0
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // eov is still null when a typed lookup returned null or the field read
                    // failed. This means a missing EONObject key read as a.b throws here, while
                    // a["b"] gives an empty string.
                    if (eov == null) {
                        throw E3Exception(-1, "读取变量 $member 失败 , 未知父类型 ${parent!!.javaClass} ")
                    }
                    return eov
                }
                is EmbeddedCode -> {
                    // e2 and js run against 源, as in evalE2Node and evalJsNode. Any other type is
                    // treated as quoted E3 code.
                    return when (member.type) {
                        "e2" -> RegexE2Utils.INSTANCE.evalFirst(getStringVar("源"), member.code, scope, null)
                        "js" -> JsUtils(getStringVar("源"), scope, null).run2(member.code)
                        else -> evalScript(EONObject.unwrap(member.code, "'"))
                    }
                }
                is NullValue -> {
                    App.log("return null")
                    return member
                }
            }
        } catch (e: E3Exception) {
            // 把出错位置附加到错误日志
            val log = e.log
            // Appends the rule index, alternative number and text of context in braces, then
            // rethrows the same object so its type and code are kept.
            log.message = log.message + "   {'" + context.ruleIndex + "," + context.altNumber + "'  ' " + context.text + " '}"
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
        // Reached for member types not handled above, or when a ScriptCall found no handler.
        throw E3Exception(-1, "未知类型0 ${member.javaClass} \n ${parent!!.javaClass} \n ${context.text}")
    }

    // 调用成功返回结果（结果为空时返回 objName），调用失败返回 null
    private fun reflectCall(context: RuleContext, parent: Any?, call: ScriptCall, objName: String?): Any? {
        try {
            // ===== 无参数：直接按方法名取无参方法 =====
            if (call.args.isEmpty()) {
                // Only methods declared on the parent's own class are found here, not inherited
                // ones.
                val m = parent!!::class.java.getDeclaredMethod(call.name)
                val ret = m.invoke(parent)
                return ret ?: objName
            }

            // ===== 有参数：按参数值推断参数类型 =====
            val paramTypes = ArrayList<Class<*>>(4)
            val args = ArrayList<Any?>(4)

            // Parameter types are inferred from the argument values. Boolean, Int and Double map
            // to primitives, and a Long is narrowed to Int, so 3000000000 arrives as -1294967296.
            // Any other value uses its exact runtime class, so a method declared with a supertype
            // parameter does not match. A null argument fails the !! and ends in the catch.
            for (argValue in call.args) {
                paramTypes.add(
                    when (argValue) {
                        is Boolean -> Boolean::class.javaPrimitiveType!!
                        is String -> String::class.java
                        is Int, is Long -> Int::class.javaPrimitiveType!!
                        is Double -> Double::class.javaPrimitiveType!!
                        is Float -> Float::class.javaPrimitiveType!!
                        else -> argValue!!::class.java
                    }
                )
                args.add(if (argValue is Long) argValue.toInt() else argValue)
            }

            val method = parent!!::class.java.getDeclaredMethod(call.name, *paramTypes.toTypedArray())
            val result = method.invoke(parent, *args.toTypedArray())
            return result ?: objName

        } catch (e: Exception) {
            // Any lookup or invocation failure is printed and reported to the caller as null.
            e.printStackTrace()
        }
        return null
    }


    /**
     * Mirrors resolveTarget for writes. An index writes into EONArray datas at a numeric index, or
     * puts into an EONObject under the index's text. A chain resolves its first part and recurses
     * into the second. A key becomes a name written through assignExisting on a ScriptContext or
     * setPar on an E3V, and any other parent throws. Call keys are read-only, and literal keys or
     * mismatched bases are left unwritten.
     */
    fun assignTarget(topCtx: RuleContext,parent: Any, token: Any, eobj: Any) {
        when (token) {
            is E3Parser.GobjIndexContext -> {
                val base = resolveTarget(topCtx, parent, token.gobj())
                val index = visit(token.zhi())
                when (base) {
                    is EONArray -> if (index is Number) base.datas[index.toInt()] = eobj
                    is EONObject -> base.put(index.toString(), eobj)
                }
            }
            is E3Parser.GobjChainContext -> {
                val base = resolveTarget(topCtx, parent, token.gobj(0))
                assignTarget(topCtx, base!!, token.gobj(1), eobj)
            }
            is E3Parser.GobjKeyContext -> {
                if(token.gobj_jian().KEY() != null) {
                    assignTarget(topCtx, parent, token.gobj_jian().KEY().text, eobj)
                } else if(token.gobj_jian().gfun() != null) {
                    throw E3Exception(-1, "赋值失败，赋值对象为只读类型 ${topCtx.text}")
                }
            }
            is String -> {
                when (parent) {
                    is ScriptContext -> parent.assignExisting(token, eobj)
                    else -> if (parent is E3V) {
                        parent.setPar(token, eobj)
                    } else {
                        throw E3Exception(-1, "赋值失败，匹配对象失败 ${topCtx.text}")
                    }
                }
            }
        }
    }


    override fun registerFunction(i: ScriptFunction) {
        scope.registerFunction(i)
    }

    /**
     * Open hook for creating variables, used by visitVarDef and visitImportFile.
     */
    open fun setVar(key: String, value: Any) {
        scope.setVariable(key, value)
    }

    /**
     * A handler has no parameters and is added straight to scope.functions, as in
     * visitFunParamsDef.
     */
    override fun visitHandlerDef(ctx: E3Parser.HandlerDefContext): Any {
        val handler = ScriptFunction()
        handler.block = ctx.getRuleContext(E3Parser.StatContext::class.java,0)
        val name = ctx.getToken(66, 0).text
        handler.setName(name)
        scope.functions.add(handler)
        return Unit
    }

    /**
     * assignExisting and getValue delegate to scope, which lets invokeMember and assignTarget
     * treat this interpreter like any other ScriptContext parent.
     */
    override fun assignExisting(name: String, value: Any): Boolean {
        return scope.assignExisting(name, value)
    }

    override fun getValue(key: String): Any? {
        return scope.getValue(key)

    }

    // 执行代码后读取变量「界面」作为视图
    fun loadViewFromString(str: String): E3V? {
        // 界面 is reset first, so a script that never sets it gives null instead of a view left over
        // from an earlier run. Only an E3V value counts as a view.
        scope.putVariable("界面", "")
        evalScript(str)
        val v = scope.getValue("界面")
        if(v is E3V){
            return v
        }
        return null
    }

    /**
     * A missing value, or one that is not a String, reads as an empty string.
     */
    fun getStringVar(key: String): String {
        val v = scope.getValue(key)
        return ( v as? String) ?: ""
    }

    /**
     * Used for range bounds. The value must be a Number, or the error shows its text, value and
     * class.
     */
    override fun visitNumvalue(ctx: E3Parser.NumvalueContext): Number {
        val value = visit(ctx.getChild(0))
        if (value !is Number) {
            throw E3Exception(-1, "对象值需要为数值类 ${ctx.text} $value \n ${value.javaClass} ")
        }
        return value
    }

    /**
     * All arithmetic runs in doubles, and the result is then narrowed by its decimal text. A whole
     * result becomes an Int, or a Long when its text, including .0, is longer than 11 characters:
     * 6 / 2 gives Int 3, and 7 / 2 gives Double 3.5. Division by zero follows double rules, giving
     * Infinity or NaN instead of an error.
     */
    fun calcNumbers(left: Number, right: Number, op: String): Number {
        val ld = left.toDouble()
        val rd = right.toDouble()
        val result = when (op) {
            "+" -> ld + rd
            "-" -> ld - rd
            "*" -> ld * rd
            "/" -> {
                ld / rd
            }
            "%" -> ld % rd
            else -> 0.0
        }
        // 把尾部多余的 0 去掉
        var resultStr = result.toString()
        // Large whole values print in scientific form, so they are rewritten as plain digits plus
        // .0 for the narrowing step. For example, 1.0E10 becomes "10000000000.0", 13 characters,
        // and therefore a Long.
        if (resultStr.contains("E") && result % 1.0 == 0.0 && Math.abs(result) < Long.MAX_VALUE.toDouble()) resultStr = result.toLong().toString() + ".0"
        if( resultStr.endsWith(".0") ){
            return if(resultStr.length > 11){
                resultStr.substring(0,resultStr.length - 2).toLong()
            }else resultStr.substring(0,resultStr.length - 2).toInt()
        } else if( resultStr.startsWith("0.") && resultStr.endsWith("0") ){
            // 以 "0." 开头且以 0 结尾时去掉所有尾随 0
            while (resultStr.endsWith("0")) {
                resultStr = resultStr.substring(0, resultStr.length - 1)
            }
            return resultStr.toDouble()
        }
        return result
    }

    /**
     * onError must be implemented. logAt wraps a code, a name and a message into an ErrorInfo and
     * passes it to reportEntry, which does nothing unless it is overridden.
     */
    abstract class ErrorHandler {
        abstract fun onError(e: E3Exception)

        open fun logAt(code: Int, name: String, msg: String = "") {
            reportEntry(ErrorInfo(code, name, msg))
        }

        open fun reportEntry(info: ErrorInfo) {}
    }

}
