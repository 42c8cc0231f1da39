/*
 * Interprets E3 script by walking an ANTLR parse tree directly: evalCode lexes and parses source
 * text, then runContext visits the program tree, and each visit method returns the runtime value
 * of its node. Variables, functions and listeners live in the RunContext held in scope; loop
 * bodies, callbacks and user function calls run in child parsers that newParser builds over a new
 * RunContext created from the current one. Control flow travels as exceptions: break, continue and
 * return throw BreakException, ContinueException and ReturnException, which loops and runContext
 * catch. Calls are first collected into RunContext2 values and then resolved by gFun or getMember,
 * which try user functions, built-in widgets, built-in commands and finally ERunManager.funs.
 */
package cn.obsavan.apps.extend.e3.run

import android.view.View
import android.view.ViewGroup
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.app.e3.exception.BreakException
import cn.obsavan.apps.extend.app.e3.exception.ContinueException
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.app.e3.exception.ReturnException
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.e3.e3v.EvButton
import cn.obsavan.apps.extend.e3.e3v.EvCheckbox
import cn.obsavan.apps.extend.e3.e3v.EvCodeEditView
import cn.obsavan.apps.extend.e3.e3v.EvEdit2View
import cn.obsavan.apps.extend.e3.e3v.EvEditView
import cn.obsavan.apps.extend.e3.e3v.EvImageView
import cn.obsavan.apps.extend.e3.e3v.EvLinearLayout
import cn.obsavan.apps.extend.e3.e3v.EvListBox
import cn.obsavan.apps.extend.e3.e3v.EvScrollView
import cn.obsavan.apps.extend.e3.e3v.EvSwitchView
import cn.obsavan.apps.extend.e3.e3v.EvTextView
import cn.obsavan.apps.extend.e3.eobj.dataobj.EArr
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.e3.funs.EFun
import cn.obsavan.apps.extend.utils.EObjUtils
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.E2Utils
import cn.obsavan.apps.utils.JsUtils
import cn.obsavan.theme.app.Page
import cn.obsavan.utils.StringUtils
import cn.obsavan.utils.UrlUtils
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.e3.eobj.EFunClass
import cn.obsavan.apps.extend.e3.eobj.EObjClass
import cn.obsavan.apps.extend.e3.eobj.JianTagArg
import evalue.ENull
import app.eex.value.NamedValue
import app.parse.E3BaseVisitor
import app.parse.E3Lexer
import app.parse.E3Parser
import imports.ImportManager
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.BaseErrorListener
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer
import org.antlr.v4.runtime.RuleContext
import org.antlr.v4.runtime.tree.TerminalNode
import org.apache.commons.lang.StringEscapeUtils
import cn.obsavan.apps.extend.e3.e3v.EvCardView
import cn.obsavan.apps.extend.e3.e3v.EvFrameLayout
import cn.obsavan.apps.extend.e3.e3v.EvRadioButton
import cn.obsavan.apps.extend.e3.e3v.EvRadioGroup
import cn.obsavan.apps.extend.e3.e3v.EvRelativeLayout
import java.io.File
import java.math.BigInteger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * 脚本解释器：遍历语法树直接执行 E3 代码。
 */
open class ERunParser(
    var scope: RunContext,
    val topLevel: Boolean = false
) : E3BaseVisitor<Any>(), Tgt {

    /** 调试模式（解析视图时把属性另存到视图的属性表） */
    var debugMode: Boolean = false

    /**
     * Variable writes made through this parser go straight to the current RunContext; visitAssign
     * and assignTo reach it when no target object is named, because they treat the parser itself
     * as the Tgt.
     */
    override fun setValue(s: String, o1: Any): Boolean {
        return scope.setValue(s, o1)
    }

    /**
     * Runs a block in a new RunContext made from scope with the given x and y, after declaring
     * each passed NamedValue in it. Entries whose value is null are skipped, so that name stays
     * unbound in the new context. Loops, user function calls, threads and dialog callbacks all run
     * their bodies through here.
     */
    open fun runStatements(
        x: Float, y: Float, stat: E3Parser.StatContext,
        vararg sendVars: NamedValue
    ): Any {
        val newRunScope = RunContext(scope, x, y)
        // The child is built with topLevel false, so its runContext turns a ReturnException into
        // the block's result. This is how a user function's return value reaches gFun. It also
        // reports an E3Exception to the listener and yields -1.
        val parser = newParser(newRunScope, false)
        for (c in sendVars) {
            val value = c.value
            if (value != null) {
                parser.scope.declareVar(c.name, value)
            }
        }
        // A null visit result comes back as 0, not null.
        return parser.runContext(stat)
    }

    /**
     * 遍历数组或 0 ~ n-1，当前值绑定到 it（或指定的变量名）。
     */
    override fun visitForLoop(ctx: E3Parser.ForLoopContext): Any {
        // The loop source is evaluated once. An EArr is walked by index; an Int n runs the body n
        // times, with the values 0 to n-1.
        val o1 = visit(ctx.gobj())
        if (o1 is EArr) {
            // The size is read before the loop, so elements the body appends to the array are not
            // visited.
            val size = o1.datas.size
            for (i in 0 until size) {
                try {
                    val c = NamedValue("it", o1.datas[i])
                    // When the loop names its own variable through KEY, each value is bound to
                    // that name instead of "it".
                    ctx.KEY()?.let { c.name = it.text }
                    // Each iteration runs in its own new RunContext through runStatements.
                    runStatements(scope.x, scope.y, ctx.stat(), c)
                } catch (e: ContinueException) {
                } catch (e: BreakException) {
                    // A ContinueException is swallowed, so the next index runs; a BreakException
                    // ends the whole loop.
                    break
                }
            }
            return Unit
        }
        // Anything other than an EArr or a non-negative Int is rejected, including a Float or a
        // Long. A value of 0 runs no iterations.
        val number = o1 as? Int
        if (number == null || number < 0) {
            throw E3Exception("奇奇怪怪的BUG又变多了 循环值需为数组或正整数")
        }
        for (i in 0 until number) {
            try {
                val c = NamedValue("it", i)
                ctx.KEY()?.let { c.name = it.text }
                runStatements(scope.x, scope.y, ctx.stat(), c)
            } catch (e: ContinueException) {
            } catch (e: BreakException) {
                break
            }
        }
        return Unit
    }

    /**
     * Builds a RunCallback from the parameter names, the body and the name token, and stores it in
     * scope.functions. gFun later matches it by name and by argument count.
     */
    override fun visitListenDecl(ctx: E3Parser.ListenDeclContext): Any {
        val g = RunCallback()
        for (par in ctx.param()) {
            g.pars.add(getParamName(par))
        }
        g.stat = ctx.getRuleContext(E3Parser.StatContext::class.java, 0)
        g.name = ctx.getToken(66, 0).text
        scope.functions.add(g)
        return Unit
    }

    /**
     * Unlike visitListenDecl, no parameters are collected, so gFun matches this function only for
     * calls that pass no arguments.
     */
    override fun visitFuncDecl(e: E3Parser.FuncDeclContext): Any {
        val g = RunCallback()
        g.stat = e.getRuleContext(E3Parser.StatContext::class.java, 0)
        g.name = e.getToken(66, 0).text
        scope.functions.add(g)
        return Unit
    }

    /** 读取网络资源，最多等待 20 秒 */
    open fun fetchNetData(obj: EONObject): String {
        // The request object is exposed to the script as a variable before any substitution runs.
        scope.declareVar("m_var_netdata_eon", obj)
        val item = NetItem(obj)
        // NetUtils.request reports its result through a callback; the latch lets this method block
        // until that callback counts it down.
        val latch = CountDownLatch(1)
        // When the task has updateBaseUrl set, the raw, unsubstituted item url becomes the task's
        // baseUrl, and the join below then uses it.
        if (item.url != null && scope.task().updateBaseUrl) {
            scope.task().baseUrl = item.url!!
        }
        var result = ""
        val a2 = scope
        val callback: (String) -> Unit = { s ->
            result = s
            latch.countDown()
        }
        // 翻页：按起始值与递增值换算 PN，请求完成后再还原
        val pageNo: Int
        // Paging: when PN holds an Int, it is clamped to at least 1 and temporarily replaced by
        // dizheng*(pageNo-1)+qishi while the fields are substituted. For example, PN=3, dizheng=20
        // and qishi=0 give 40; PN=0 is treated as page 1 and gives qishi.
        val o = a2.vars["PN"]
        if (o is Int) {
            pageNo = if (o < 1) 1 else o
            val qishi = item.qishi
            a2.putVar("PN", item.dizheng * (pageNo - 1) + qishi)
        } else {
            pageNo = -1
        }
        // A string stored under this variable replaces item.url for this one fetch and is then
        // removed, so later fetches use their own url again.
        val o2 = a2.vars["MMM目标加载地址"]
        if (o2 is String) {
            item.url = o2
            a2.vars.remove("MMM目标加载地址")
        }
        // Variables are replaced in the url first, and the result is joined with the task's
        // baseUrl. A null substitution is joined as an empty string.
        item.url = UrlUtils.join(QvUtils.replaceVars(item.url, a2) ?: "", a2.task().baseUrl)
        item.post = QvUtils.replaceVars(item.post, a2)
        item.code = QvUtils.replaceVars(item.code, a2)
        item.cookie = QvUtils.replaceVars(item.cookie, a2)
        item.header = QvUtils.replaceVars(item.header, a2)
        item.ua = QvUtils.replaceVars(item.ua, a2)
        // PN is restored to the clamped page number rather than the original value, so a PN of 0
        // reads as 1 afterwards.
        if (pageNo != -1) {
            a2.putVar("PN", pageNo)
        }
        val start = System.currentTimeMillis()
        val s = "取网络资源 ：" + item.url + ' '
        var log = ""
        // The short start entry is logged right away. The detailed entry, with each non-empty
        // field and the elapsed milliseconds, is logged only inside the request callback.
        a2.listener().onLog(ERunManager.LogItem(0, s))
        log += "地址:" + item.url + "\n"
        if (!item.post.isNullOrEmpty()) {
            log += "提交:" + item.post + "\n"
        }
        if (!item.code.isNullOrEmpty()) {
            log += "POST:" + item.code + "\n"
        }
        if (!item.cookie.isNullOrEmpty()) {
            log += "COOKIE:" + item.cookie + "\n"
        }
        if (!item.ua.isNullOrEmpty()) {
            log += "标识头:" + item.ua + "\n"
        }
        if (!item.header.isNullOrEmpty()) {
            log += "协议头:" + item.header + "\n"
        }
        // The callback first writes the detailed log entry and then hands the response text to
        // callback, which stores it and releases the latch.
        NetUtils.request(item.mode, NetUtils.build(item)) { code ->
            a2.listener().log(0, s, log + (System.currentTimeMillis() - start) + "ms")
            callback(code)
        }
        try {
            // Waits at most 20 seconds. On a timeout or an interrupt the current result is
            // returned, which is "" if no response has arrived yet; a response that comes later
            // sets a variable this method no longer reads.
            latch.await(20, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 按参数个数弹出输入框：1/2/3 个参数用 [DiaUtils.input]，5/7 个参数用 [DiaUtils.inputMulti]。
     */
    fun showInputDialog(c: RunContext2, l: (String) -> Unit) {
        // The argument count includes a trailing RunCallback when the call came with a block, so
        // that callback fills one of the counted slots. Counts other than 1, 2, 3, 5 and 7 show no
        // dialog, and l never runs. With a single argument, its text is used for both of the first
        // two input parameters.
        when (c.pars.size) {
            1 -> {
                val s = c.pars[0].toString()
                DiaUtils.input(s, s, "") { l(it) }
            }
            2 -> {
                val v = c.pars
                DiaUtils.input(v[0].toString(), v[1].toString(), "") { l(it) }
            }
            3 -> {
                val v = c.pars
                DiaUtils.input(v[0].toString(), v[1].toString(), v[2].toString()) { l(it) }
            }
            5 -> {
                val v = c.pars
                // The five-argument form passes null in the third and fifth positions of
                // inputMulti.
                DiaUtils.inputMulti(
                    v[0].toString(), v[1].toString(), null, v[2].toString(), null,
                    v[3].toString(), v[4].toString()
                ) { l(it) }
            }
            7 -> {
                val v = c.pars
                DiaUtils.inputMulti(
                    v[0].toString(),
                    v[1].toString(), v[2].toString(), v[3].toString(), v[4].toString(),
                    v[5].toString(), v[6].toString()
                ) { l(it) }
            }
        }
    }

    override fun visitListen(ctx: E3Parser.ListenContext): Any {
        // The listener target defaults to this parser. When gobj is present, the target is
        // resolved through getObject instead.
        var o: Any? = this
        if (ctx.gobj() != null) {
            o = getObject(ctx, this, ctx.gobj())
        }
        val g = RunCallback()
        for (par in ctx.param()) {
            g.pars.add(getParamName(par))
        }
        g.stat = ctx.getRuleContext(E3Parser.StatContext::class.java, 0)
        g.name = ctx.getToken(66, 0).text
        // A Tgt registers the callback directly, and an E3V also receives the scope. Any other
        // target returns true without registering anything.
        when (o) {
            is Tgt -> {
                o.addListener(g)
            }
            is E3V -> {
                o.addListener(scope, g)
            }
            else -> return true
        }
        return Unit
    }

    override fun visitObjectLiteral(ctx: E3Parser.ObjectLiteralContext): Any? {
        val obj = EONObject()
        // Each value is evaluated in source order and stored under the key token's text.
        for (i in ctx.keyValue().indices) {
            val o1 = visit(ctx.keyValue(i).zhi())
            val key = ctx.keyValue(i).getToken(66, 0).text
            obj.put(key, o1)
        }
        return obj
    }

    override fun visitStatement(ctx: E3Parser.StatementContext): Any {
        return visit(ctx.stat())
    }

    override fun visitIfExpr(x: E3Parser.IfExprContext): Any? {
        // The condition passes through isTruthy, so a non-zero number or numeric string counts as
        // true.
        return isTruthy(visit(x.ifx()))
    }

    override fun visitIfElse(ctx: E3Parser.IfElseContext): Any {
        for (i in 0 until ctx.ifx().size) {
            // Conditions are cast to Boolean, so each must evaluate to one; they are tested in
            // order, and the first true one wins.
            val o1 = visit(ctx.ifx(i)) as Boolean
            if (o1) {
                // The matched branch runs over the same scope with topLevel true. Its declarations
                // therefore land in the enclosing context, and a return inside it propagates to
                // the enclosing function's runContext.
                val p = newParser(scope, true)
                return p.runContext(ctx.stat(i))
            }
        }
        // An else block exists when there is one more statement than conditions. With two
        // conditions and three statements, stat(2) is the else block, and it runs in a new
        // RunContext.
        if (ctx.stat().size > ctx.ifx().size) { // else()
            val newParser = newParser(RunContext(scope), true)
            return newParser.runContext(ctx.stat(ctx.ifx().size))
        }
        return Unit
    }

    override fun visitArrayLiteral(ctx: E3Parser.ArrayLiteralContext): Any? {
        val arr = EArr()
        for (c in ctx.zhi()) {
            // Elements are evaluated left to right and appended in that order.
            arr.datas.add(visit(c))
        }
        return arr
    }

    override fun visitCallWithBlock(ctx: E3Parser.CallWithBlockContext): Any? {
        // The first KEY is the function name. The block is wrapped as a RunCallback whose
        // parameter names are the remaining KEY tokens, and it is appended after the evaluated
        // arguments, so callbacks always sit last in pars.
        val c = RunContext2()
        c.name = ctx.KEY(0).text

        for (a in ctx.zhi()) {
            c.pars.add(visit(a))
        }

        val g = RunCallback()
        g.stat = ctx.getRuleContext(E3Parser.StatContext::class.java, 0)
        if (ctx.KEY().size > 1) {
            for (i in 1 until ctx.KEY().size) {
                g.pars.add(ctx.KEY(i).text)
            }
        }
        c.pars.add(g)
        return c
    }

    override fun visitVarDecl(ctx: E3Parser.VarDeclContext): Any {
        if (ctx.zhi() != null) {
            // A declaration without an initializer binds the name to an empty string. The visit
            // returns true.
            scope.declareVar(ctx.KEY().text, visit(ctx.zhi()))
        } else {
            scope.declareVar(ctx.KEY().text, "")
        }
        return true
    }

    override fun visitValue(ctx: E3Parser.ZhiContext): Any {
        // Embedded E2 templates, JS code and quoted E3 script are run through their evaluators. A
        // token of type 54 yields ENull, and any other value form is the value of its single
        // child.
        return when {
            ctx.E2() != null -> evalTemplate(ctx.E2())
            ctx.JS() != null -> evalJs(ctx.JS())
            ctx.E3() != null -> evalScript(ctx.E3())
            ctx.getToken(54, 0) != null -> ENull()
            else -> visit(ctx.getChild(0))
        }
    }

    override fun visitStat(ctx: E3Parser.StatContext): Any {
        return visitChildren(ctx)
    }

    override fun visitIfValue(ctx: E3Parser.IfValueContext): Any {
        // Works like visitIfElse as an expression, with two differences: the else block also runs
        // over the same scope, and when no branch matches the result is "" instead of Unit.
        for (i in 0 until ctx.ifx().size) {
            val o1 = visit(ctx.ifx(i)) as Boolean
            if (o1) {
                val p = newParser(scope, true)
                return p.runContext(ctx.stat(i))
            }
        }
        if (ctx.stat().size > ctx.ifx().size) { // else()
            val newParser = newParser(scope, true)
            return newParser.runContext(ctx.stat(ctx.ifx().size))
        }
        return ""
    }

    override fun visitCall(ctx: E3Parser.CallContext): Any? {
        // Nothing is executed here; the name and evaluated arguments are packaged for getMember,
        // which dispatches on the receiver, and for a call on the parser itself that means gFun.
        val c = RunContext2()
        val t = ctx.getToken(66, 0)
        c.name = t.text
        for (a in ctx.zhi()) {
            c.pars.add(visit(a))
        }
        return c
    }

    /**
     * 视图语法：视图类型 属性=值 ...，层级由前缀 > 的个数决定。
     */
    override fun visitViewLayout(ctx: E3Parser.LayoutruleContext): Any {
        val t = ctx.KEY(0).text
        // The view type is resolved as a zero-argument call through gFun. A user function with the
        // same name and no parameters is therefore found before the built-in widgets.
        val v = gFun(RunContext2(t))

        if (v !is E3V) {
            throw E3Exception("无法解析视图类型 " + ctx.KEY(0).text)
        }

        // KEY(0) is the view type, so attribute name KEY(i+1) pairs with value zhi(i). In debug
        // mode each value is evaluated twice, once for the attrs map and once for setAttr, so side
        // effects in attribute expressions run twice.
        if (debugMode) {
            v.ev.attrs = HashMap()
            for (i in 0 until ctx.zhi().size) {
                if (ctx.KEY(i + 1) != null) {
                    v.ev.attrs!![ctx.KEY(i + 1).text] = visit(ctx.zhi(i))
                    v.setAttr(ctx.KEY(i + 1).text, visit(ctx.zhi(i)))
                }
            }
        } else {
            for (i in 0 until ctx.zhi().size) {
                if (ctx.KEY(i + 1) != null) {
                    v.setAttr(ctx.KEY(i + 1).text, visit(ctx.zhi(i)))
                }
            }
        }
        (v as View).setTag(R.id.level, ctx.getTokens(37).size)
        // The nesting level stored in the R.id.level tag is the count of tokens of type 37 in this
        // rule; visitLayout reads it to decide where the view is attached.
        return v
    }

    override fun gFun(fn: RunContext2): Any {
        // 以键值对传参时合并为一个键对值再调用
        if (fn.pars.size >= 1 && fn.pars[0] is NamedValue) {
            val obj = EONObject()
            for (o in fn.pars) {
                if (o is NamedValue) {
                    obj.put(o.name, o.value)
                }
            }
            val c = RunContext2()
            c.name = fn.name
            c.pars.add(obj)
            return gFun(c)
        }
        // The first user function with a matching name and parameter count wins. Arguments are
        // bound to parameter names by position, and the result comes from the child runContext.
        for (g in scope.allFunctions()) {
            if (g.name == fn.name && g.pars.size == fn.pars.size) {
                val list = ArrayList<NamedValue>()
                for (i in g.pars.indices) {
                    list.add(NamedValue(g.pars[i], fn.pars[i]))
                }
                return runStatements(scope.x, scope.y, g.stat!!, *list.toTypedArray())
            }
        }
        // Built-in widgets are created only for zero-argument calls, and they need App.activity()
        // to be non-null.
        if (fn.pars.size == 0) {
            // 内置控件
            when (fn.name) {
                "代码编辑框" -> return EvCodeEditView(App.activity()!!)
                "TextView", "标签", "文本框" -> return EvTextView(App.activity()!!)
                "RelativeLayout" -> return EvRelativeLayout(App.activity()!!)
                "开关" -> return EvSwitchView(App.activity()!!)
                "按钮", "MaterialButton", "Button" -> return EvButton(App.activity()!!)
                "数组" -> return EArr()
                "列表框" -> return EvListBox(App.activity()!!)
                "图片框", "ImageView" -> return EvImageView(App.activity()!!)
                "多选框", "MaterialCheckBox", "CheckBox" -> return EvCheckbox(App.activity()!!)
                "编辑框", "EditText" -> return EvEditView(App.activity()!!)
                "键对值" -> return EONObject()
                "CardView" -> return EvCardView(App.activity()!!)
                "RadioButton" -> return EvRadioButton(App.activity()!!)
                "滚动面板" -> return EvScrollView(App.activity()!!)
                "线性面板", "LinearLayout" -> return EvLinearLayout(App.activity()!!)
                "编辑框2" -> return EvEdit2View(App.activity()!!)
                "FrameLayout" -> return EvFrameLayout(App.activity()!!)
                "RadioGroup" -> return EvRadioGroup(App.activity()!!)
            }
        }
        // These built-in commands are checked only after user functions. Cases that do not return
        // fall through to the conversions and to ERunManager.funs.
        when (fn.name) {
            "dismiss", "关闭对话框", "关闭窗口" -> {
                scope.task().close()
                return Unit
            }
            "log" -> return ""
            "信息框" -> {
                // The parameters are joined with commas, and the leading comma is dropped. For
                // example, [1, "a"] shows "1,a".
                var s = ""
                for (x in fn.pars) {
                    s += "," + x
                }
                if (s.isNotEmpty()) s = s.substring(1)
                DiaUtils.showText(s)
                return ""
            }
            "提示框", "输出提示", "提示对话框" -> {
                var s = ""
                for (x in fn.pars) {
                    s += "," + x
                }
                if (s.isNotEmpty()) s = s.substring(1)
                App.toast(s)
                return ""
            }
            "打开" -> {
                // The current task is closed first. The first parameter is the target passed to
                // QvUtils.open.
                scope.task().close()
                val s = fn.pars[0].toString()
                val data = RunContext(scope)
                // Extra parameters add variables to the new context. An EONObject merges all of
                // its entries; a NamedValue with a non-null value is added; an EArr must contain
                // only NamedValues, each wrapped by EONObject.wrap, or the call fails.
                if (fn.pars.size > 1) {
                    for (i in 1 until fn.pars.size) {
                        val arr = fn.pars[i]
                        if (arr is EONObject) {
                            data.vars.putAll(arr.datas)
                        } else if (arr is NamedValue) {
                            val value = arr.value
                            if (value != null) {
                                data.putVar(arr.name, value)
                            }
                        } else if (arr is EArr) {
                            for (o in arr.datas) {
                                if (o !is NamedValue) {
                                    throw E3Exception("地址无效")
                                }
                                data.putVar(o.name, EONObject.wrap(o.value ?: ""))
                            }
                        }
                    }
                }
                QvUtils.open(data, s)
                return true
            }
            "监听" -> {
                // A listener is registered only when the call has exactly two parameters, a String
                // name and a callback. Any other shape returns Unit and does nothing.
                if (fn.pars.size == 2 && (fn.pars[0] is String) && (fn.pars[1] is RunCallback)) {
                    val g = fn.pars[1] as RunCallback
                    g.name = fn.pars[0].toString()
                    scope.addListener(g)
                }
                return Unit
            }
            "读源码" -> {
                // The single parameter must be an EONObject. The error message includes its class,
                // the parameter count and the parameters.
                if (fn.getPar() !is EONObject) {
                    throw E3Exception("读源码错误" + fn.getPar()?.javaClass + fn.pars.size + fn.pars)
                }
                return fetchNetData(fn.getPar() as EONObject)
            }
            "输出变量" -> {
                DiaUtils.showText(scope.vars.toString())
                return ""
            }
            "读取视图" -> {
                try {
                    var js = ""
                    var s = ""
                    // A non-String first parameter leaves the file name empty. An optional second
                    // parameter must be a String, and it is set as the view's 标识 attribute.
                    val o = fn.pars[0]
                    if (o is String) {
                        js = o
                    }
                    if (fn.pars.size == 2) {
                        val o1 = fn.pars[1]
                        if (o1 is String) {
                            s = o1
                        } else {
                            throw E3Exception("无效的功能引用 " + fn.name)
                        }
                    }

                    val data = RunContext(scope)
                    val code = data.readCode(js)
                    // An empty result from readCode is treated as a missing file.
                    if (code.isEmpty()) {
                        throw E3Exception("文件不存在 $js")
                    }
                    val p = newParser(data, false)
                    // If loadView returns null, because the code never stored a view in 界面, the
                    // cast fails and the error surfaces through the generic failure message below.
                    val view = p.loadView(code) as View
                    (view as E3V).setAttr("标识", s)
                    return view
                } catch (e: E3Exception) {
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw E3Exception("读取视图 " + fn.pars + " 失败")
                }
            }
            "输出", "调试输出" -> {
                // Output is joined the same way as for the message box, then written both to the
                // app log and to the run listener with type 1.
                var s = ""
                for (x in fn.pars) {
                    s += "," + x
                }
                if (s.isNotEmpty()) s = s.substring(1)
                App.log("调试输出", s)
                scope.listener().log(1, s)
                return Unit
            }
            "thread", "子进程" -> {
                // The callback body runs on another thread in a new RunContext, and none of its
                // parameters are bound. If the first parameter is not a callback, the call falls
                // through to the later lookups.
                if (fn.pars[0] is RunCallback) {
                    App.runThread {
                        runStatements(scope.x, scope.y, (fn.pars[0] as RunCallback).stat!!)
                    }
                    return Unit
                }
            }
            "对话框", "底部对话框" -> {
                // The three-argument form needs numeric width and height, packed with the view
                // into an EONObject. A single EONObject is passed through unchanged. The dialog is
                // shown on the UI thread through App.ui, and any other shape falls through.
                if (fn.pars.size == 3) {
                    val o2 = fn.pars[0]
                    val o3 = fn.pars[1]
                    val o4 = fn.pars[2]
                    if (o3 is Number && o4 is Number) {
                        val obj = EONObject()
                        obj.put("视图", o2)
                        obj.put("宽度", o3)
                        obj.put("高度", o4)
                        val name = fn.name
                        App.ui { scope.task().showDialog(name, obj, this@ERunParser) }
                        return ""
                    }
                } else if (fn.getPar() is EONObject) {
                    val name = fn.name
                    val obj = fn.getPar() as EONObject
                    App.ui { scope.task().showDialog(name, obj, this@ERunParser) }
                    return ""
                }
            }
            "输入对话框", "弹出输入框" -> {
                showInputDialog(fn) { text ->
                    val callback = fn.pars.lastOrNull()
                    if (callback is RunCallback) {
                        runStatements(scope.x, scope.y, callback.stat!!, NamedValue("it", text))
                    }
                }
                return Unit
            }
            "选择对话框", "弹出选择框" -> {
                // Only String elements become menu items, so the position refers to the filtered
                // list. For example, with ["a", 1, "b"], choosing "b" gives position 1.
                if (fn.pars.size == 2 && fn.pars[0] is EArr && fn.pars[1] is RunCallback) {
                    val arr = fn.pars[0] as EArr
                    val list = ArrayList<ListItem>()
                    for (o in arr.datas) {
                        if (o is String) {
                            list.add(ListItem(o))
                        }
                    }
                    DiaUtils.listMenu(scope.x, scope.y, list) { position ->
                        val callback = fn.pars[1] as RunCallback
                        runStatements(scope.x, scope.y, callback.stat!!, NamedValue("it", position))
                    }
                    return Unit
                }
            }
        }
        try {
            // The radix conversions parse the text in that radix and return a decimal string. For
            // example, "ff" with 到十六进制 gives "255".
            if (fn.pars.size == 1) {
                when (fn.name) {
                    "到十六进制" -> return BigInteger(fn.getPar()?.toString() ?: "", 16).toString()
                    "到小数" -> return StringUtils.toFloat(fn.getPar()!!)
                    "到整数" -> return StringUtils.toInt(fn.getPar()!!)
                    "到文本" -> return fn.getPar()!!.toString()
                    "到二进制" -> return BigInteger(fn.getPar()?.toString() ?: "", 2).toString()
                    "到十进制" -> return BigInteger(fn.getPar()?.toString() ?: "", 10).toString()
                }
            } else if (fn.pars.size == 2 && fn.pars[0] is String && fn.name == "写文件") {
                // A byte array is handed to QvUtils.writeFile. Any other value is written as text
                // under the extension's data/file directory.
                if (fn.pars[1] is ByteArray) {
                    return QvUtils.writeFile(scope.extendId(), fn.pars[0] as String, fn.pars[1] as ByteArray)
                }
                val id = scope.extendId()
                val key = fn.pars[0] as String
                val value = fn.pars[1].toString()
                var success = false
                // The key is a path relative to that directory. An empty key, or a path that
                // isInsideDir places outside the directory (for example "../x"), leaves success
                // false and writes nothing. Missing parent directories are created first.
                if (key.isNotEmpty()) {
                    val dir = AppData.getExtendPath2(id) + "data/file/"
                    if (isInsideDir(dir, dir + key)) {
                        val file = File(StringUtils.beforeLast(dir + key, "/"))
                        if (!file.exists()) {
                            file.mkdirs()
                        }
                        success = FileIOUtils.writeFileFromString(dir + key, value)
                    }
                }
                return success
            }
            // Everything not handled above is resolved by the shared function registry.
            return ERunManager.funs.run(scope, fn)
        } catch (e: Exception) {
            e.printStackTrace()
            App.toast("发生错误，请查看LOG")
            throw E3Exception("找不到或未定义功能： " + fn.name)
        }
    }

    override fun visitKeyValue(e: E3Parser.KeyValueContext): Any? {
        val token = e.getToken(66, 0)
        val key = token.text
        val value = visit(e.zhi())
        // Key-value arguments become NamedValues, which gFun merges into one EONObject.
        return NamedValue(key, value)
    }

    override fun visitSwitch(ctx: E3Parser.SwitchContext): Any {
        // zhi(0) is the subject, and case value zhi(i) pairs with stat(i-1). Matching uses equals,
        // so an Int 1 does not match a Float 1.0.
        val o1 = visit(ctx.zhi(0))
        for (i in 1 until ctx.zhi().size) {
            val o2 = visit(ctx.zhi(i))
            if (o2 == o1) {
                return visit(ctx.stat(i - 1))
            }
        }
        // A default block exists when the counts of values and statements are equal; the last
        // statement is then the default. For example, a subject, two cases and three statements
        // give default stat(2). Without a default, "" is returned. Blocks run in the current
        // scope.
        if (ctx.stat().size != ctx.zhi().size) {
            return ""
        }
        return visit(ctx.stat(ctx.stat().size - 1))
    }

    override fun visitCompare(ctx: E3Parser.CompareContext): Any? {
        val o1 = visit(ctx.zhi(0))
        val o2 = visit(ctx.zhi(1))
        // The === and 是 operators compare only runtime classes, so 1 === 2 is true because both
        // are Int. Both operands must be non-null.
        when (ctx.op.text) {
            "===", "是" -> {
                return o1!!.javaClass == o2!!.javaClass
            }
            "!==", "不是" -> {
                return o1!!.javaClass != o2!!.javaClass
            }
        }
        // For all other operators, operands of different classes are unequal and unordered, so 1
        // == 1.0 is false and 1 < 2.5 is false.
        if (o1!!.javaClass != o2!!.javaClass) {
            return false
        }
        val r: Boolean?
        if (o1 is Boolean || o1 is String) {
            r = if (ctx.op.text == "!=") {
                o1 != o2
            } else if (ctx.op.text == "==") {
                o1 == o2
            } else null
        } else if (o1 is Number) {
            // Numbers are compared as floats, so Longs beyond float precision can compare equal.
            val v1 = StringUtils.toFloat(o1)
            val v2 = StringUtils.toFloat(o2)
            r = when (ctx.op.text) {
                "<" -> v1 < v2
                ">" -> v1 > v2
                "<=" -> v1 <= v2
                ">=" -> v1 >= v2
                "==" -> v1 == v2
                "!=" -> v1 != v2
                else -> null
            }
        } else {
            // Other types support only == and !=, which compare toString results. Any unsupported
            // operator ends in the E3Exception below.
            r = when (ctx.op.text) {
                "==" -> o1.toString() == o2.toString()
                "!=" -> o1.toString() != o2.toString()
                else -> null
            }
        }
        return r ?: throw E3Exception("无效的比较，请确保比较值同类型，如文本比较文本，数字比较数字\n\n " + ctx.text)
    }

    override fun visitLogic(c: E3Parser.LogicContext): Any? {
        // Both sides are evaluated before the operator is checked, so neither side is skipped, and
        // both must be Booleans. An operator token reading 且 or && means and; any other means or.
        val b1 = visit(c.ifx(0)) as Boolean
        val b2 = visit(c.ifx(1)) as Boolean
        val op = c.getToken(39, 0).text
        if (op == "且" || op == "&&") {
            return b1 && b2
        }
        return b1 || b2
    }

    override fun visitNumber(ctx: E3Parser.NumberContext): Any? {
        val text = ctx.text
        if (text.contains(".")) {
            // 小数
            return StringUtils.toFloat(ctx.text)
        }
        // Text longer than ten digits, or ten digits outside the Int range, is read as Long.
        // "12345678901" becomes a Long, while other text goes through StringUtils.toInt.
        if (text.length > 10 || (text.length == 10 && text.toIntOrNull() == null)) {
            // 超过 10 位按长整数处理，无法解析时为 0
            return text.toLongOrNull() ?: 0L
        }
        return StringUtils.toInt(text)
    }

    /**
     * 区间循环：".." 包含右边界，其它运算符不包含右边界。
     */
    override fun visitRange(ctx: E3Parser.RangeContext): Any {
        // Both bounds must be non-negative Ints, and the right bound may not be less than the
        // left. With "..", 2 to 4 runs 2, 3 and 4; with the other operator it runs 2 and 3, and
        // equal bounds run once and zero times respectively.
        val number = evalNumber(ctx.numvalue(0))
        val number1 = evalNumber(ctx.numvalue(1))

        if (number !is Int || number < 0) {
            throw E3Exception("无效的语法，循环值需要为正整数 " + ctx.numvalue(0))
        }
        if (number1 !is Int || number1 < 0) {
            throw E3Exception("无效的语法，循环值需要为正整数 " + ctx.numvalue(1))
        }
        if (number1 < number) {
            throw E3Exception("奇奇怪怪的代码又变多了 右则值不可少于左则值")
        }

        var a: Int = number
        val b: Int = number1
        val inclusiveRight = ctx.op.text == ".."
        if (inclusiveRight) {
            while (a <= b) {
                try {
                    val c = NamedValue("it", a)
                    ctx.KEY()?.let { c.name = it.text }
                    runStatements(scope.x, scope.y, ctx.stat(), c)
                } catch (e: ContinueException) {
                } catch (e: BreakException) {
                    break
                }
                // The equality check comes before the increment, so a is never pushed past b. This
                // keeps a right bound of Int.MAX_VALUE from overflowing.
                if (a == b) break
                a += 1
            }
        } else {
            while (a < b) {
                try {
                    val c = NamedValue("it", a)
                    ctx.KEY()?.let { c.name = it.text }
                    runStatements(scope.x, scope.y, ctx.stat(), c)
                } catch (e: ContinueException) {
                } catch (e: BreakException) {
                    break
                }
                a += 1
            }
        }

        return Unit
    }

    override fun visitIf3(w: E3Parser.If3Context): Any {
        // The result is whatever the base visitor's visitChildren aggregates from the child nodes.
        return visitChildren(w)
    }

    override fun visitAssign(j: E3Parser.AssignContext): Any {
        // The target defaults to this parser, so a plain name = value goes to scope.setValue.
        var `object`: Any? = this
        if (j.gobj() != null) {
            `object` = getObject(j, this, j.gobj())
        }
        val member = j.KEY().text
        val value = visit(j.zhi())
        when (j.op.text) {
            "=" -> {
                // A Tgt receives setValue and an E3V receives setAttr. Any other resolved target
                // is an error.
                if (`object` is Tgt) {
                    `object`.setValue(member, value)
                } else if (`object` is E3V) {
                    `object`.setAttr(member, value)
                } else {
                    throw E3Exception("赋值失败，匹配对象失败 " + j.gobj().text)
                }
                return true
            }
            "*=", "+=", "-=", "/=" -> {
                // Compound operators are routed through assignTo, using the member name and the
                // evaluated right-hand value.
                assignTo(j, `object`, j.KEY().text, value)
                return true
            }
        }
        throw E3Exception("赋值失败，无效赋值符 " + j.op.text)
    }

    override fun visitImport(p: E3Parser.ImportContext): Any {
        // The import path text is looked up in ImportManager. The alias falls back to the text
        // after the last dot, so an import of a.b.C is named C.
        val ref = p.getRuleContext(E3Parser.ImportPathContext::class.java, 0).text
        val cls = ImportManager.find(ref)
            ?: throw E3Exception("引用无效，找不到对应的类 " + p.getRuleContext(E3Parser.ImportPathContext::class.java, 0))
        var itemName = p.getToken(66, 0).text
        if (itemName.isEmpty()) {
            itemName = StringUtils.afterLast(ref, ".") ?: ref
        }
        if (!EObjUtils.isValidName(itemName)) {
            throw E3Exception("引用别名仅适用中文、英文字母、数字（数字不可为首个字符） " + p.text)
        }
        // An EObjClass is bound as a variable. An EFunClass is registered as a RunCallback with
        // the class's parameter names and no body statement.
        if (cls is EObjClass) {
            scope.declareVar(itemName, cls)
        } else if (cls is EFunClass) {
            val g = RunCallback()
            g.name = itemName

            for (x in cls.params) {
                g.pars.add(x.name)
            }
            scope.functions.add(g)
        }
        return Unit
    }

    override fun visitString(y0: E3Parser.StringContext): Any? {
        val text = y0.STR().text
        // The first and last characters, the quotes, are stripped, and Java escapes are decoded,
        // so \n becomes a newline.
        val s = text.substring(1, y0.STR().text.length - 1)
        return StringEscapeUtils.unescapeJava(s)
    }

    override fun visitParen(c1: E3Parser.ParenContext): Any {
        return visit(c1.suan_par())
    }

    override fun visitBlock(ctx: E3Parser.GobjIndexContext): Any {
        // Index expressions are evaluated relative to this parser through getObject.
        return getObject(ctx, this, ctx) ?: throw E3Exception("对象类型不匹配 " + ctx.text)
    }

    override fun visitSuan(b1: E3Parser.CalcContext): Any {
        return visit(b1.suan())
    }

    fun getMember(context: RuleContext, o1: Any?, o2: Any): Any {
        // A RunContext2 is tried against a Tgt, an EFun, an EONObject, an EArr and an E3V, in that
        // order. For any other receiver, only the zero-argument conversions apply; for example,
        // "ff" followed by 到十六进制 gives "255". Anything else reaches the final throw.
        if (o2 is RunContext2) {
            // 调用对象的功能
            if (o1 is Tgt) {
                return o1.gFun(o2)
            }
            if (o1 is EFun) {
                return o1.run(scope, o2)
            }
            if (o1 is EONObject) {
                return o1.run(o2) ?: throw E3Exception("未定义功能 $o2")
            }
            if (o1 is EArr) {
                return o1.runFun(o2) ?: throw E3Exception("未定义功能 $o2")
            }
            if (o1 is E3V) {
                return o1.runFun(scope, o2) ?: throw E3Exception("未定义功能 ${o2.name}")
            }
            if (o2.pars.size == 0) {
                when (o2.name) {
                    "到十六进制" -> return BigInteger(o1?.toString() ?: "", 16).toString()
                    "到小数" -> return StringUtils.toFloat(o1)
                    "到整数" -> return StringUtils.toInt(o1)
                    "到文本" -> return o1?.toString() ?: ""
                    "到二进制" -> return BigInteger(o1?.toString() ?: "", 2).toString()
                    "到十进制" -> return BigInteger(o1?.toString() ?: "", 10).toString()
                }
            }
        } else if (o2 is String) {
            // 读取对象的成员
            val mem: Any? = when (o1) {
                is Tgt -> {
                    o1.getValue(o2) ?: throw E3Exception("变量或对象未定义、不存在 $o2 \n\n ${context.text}")
                }
                is E3V -> {
                    o1.getAttr(o2)
                }
                is Page -> {
                    o1.gVar(o2)
                }
                is EArr -> {
                    o1.gPar(o2)
                }
                is EONObject -> {
                    o1.get(o2)
                }
                is ENull -> {
                    return o1
                }
                else -> {
                    App.log("其他类型", o1!!.javaClass)
                    null
                }
            }
            return mem ?: throw E3Exception("读取变量 $o2 失败")
        } else if (o2 is JianTagArg) {
            // Embedded code runs by type: e2 templates and js use the 源 variable as source text,
            // and anything else is unwrapped from quotes and run as E3 in this parser.
            return if (o2.type == "e2") E2Utils.run(getStringVar("源"), o2.code, scope, null)
            else if (o2.type == "js") JsUtils(getStringVar("源"), scope, null).run2(o2.code)
            else evalCode(EONObject.unwrap(o2.code, "'"))
        } else if (o2 is ENull) {
            App.log("return null")
            return o2
        }
        throw E3Exception("未知类型0 " + o2.javaClass + " \n " + o1!!.javaClass + " \n " + context.text)
    }

    override fun visitPrimary(b0: E3Parser.PrimaryContext): Any {
        // A token of type 47 throws BreakException and one of type 48 throws ContinueException.
        // Each unwinds to the nearest loop that catches it.
        if (b0.getToken(47, 0) != null) {
            throw BreakException("")
        }
        if (b0.getToken(48, 0) != null) {
            throw ContinueException("")
        }
        // A comment evaluates to 0.
        if (b0.COMMENT() != null) {
            return 0
        } else if (b0.E2() != null) {
            return evalTemplate(b0.E2())
        } else if (b0.JS() != null) {
            return evalJs(b0.JS())
        } else if (b0.E3() != null) {
            return evalScript(b0.E3())
        } else if (b0.sqlor() != null) {
            throw E3Exception("无法解析代码  " + b0.text)
        } else {
            // A primary with more than one child evaluates to 0 after a log entry.
            if (b0.childCount != 1) {
                App.log("error")
                return 0
            }
            return visit(b0.getChild(0))
        }
    }

    override fun visitWhile(i: E3Parser.WhileContext): Any {
        while (true) {
            // The condition is re-evaluated in the current scope before every iteration. Each pass
            // of the body runs in a new RunContext.
            val condition = visit(i.ifx())
            if (isTruthy(condition)) {
                try {
                    runStatements(scope.x, scope.y, i.stat())
                } catch (continueException: ContinueException) {
                } catch (breakException: BreakException) {
                    break
                }
            } else {
                break
            }
        }
        return Unit
    }

    override fun visitBool(b: E3Parser.BoolContext): Any? {
        // Only 真, 是 and true in any letter case are true; every other literal text is false.
        return b.text == "真" || b.text == "是" || b.text.equals("true", ignoreCase = true)
    }

    /**
     * A child parser created with topLevel false has a runContext that catches return and
     * E3Exception instead of letting them propagate.
     */
    open fun newParser(data: RunContext, topLevel: Boolean = false): ERunParser {
        return ERunParser(data, topLevel)
    }

    fun getParamName(j0: E3Parser.ParamContext): String {
        // For a parameter with a default value, only its first KEY, the name, is used. Any other
        // parameter kind yields "".
        return when (j0) {
            is E3Parser.ParamDefaultContext -> {
                j0.KEY(0).text
            }
            is E3Parser.ParamNameContext -> {
                j0.getToken(66, 0).text
            }
            else -> ""
        }
    }

    override fun visitReturn(f: E3Parser.ReturnContext): Any {
        // A return without a value carries 0. The nearest runContext whose parser is not topLevel
        // catches it.
        if (f.zhi() != null) {
            throw ReturnException(visit(f.zhi()))
        }
        throw ReturnException(0)
    }

    /** 执行代码，返回变量「界面」中的视图 */
    fun loadView(str: String): E3V? {
        // 界面 is reset first so that a view left over from an earlier run is not returned. The code
        // is expected to assign a view to it.
        scope.putVar("界面", "")
        evalCode(str)
        val o2 = scope.getValue("界面")
        if (o2 is E3V) {
            return o2
        }
        return null
    }

    open fun evalCode(code: String): Any {
        val listener = SyntaxErrorListener()
        val parser = E3Parser(CommonTokenStream(E3Lexer(ANTLRInputStream(code))))
        // The listener is attached to the parser, so a syntax error throws an E3Exception at the
        // first problem. The lexer keeps ANTLR's default console listener.
        parser.addErrorListener(listener)
        return runContext(parser.program())
    }

    fun runContext(context: ParserRuleContext): Any {
        // A topLevel parser lets ReturnException and E3Exception propagate to its caller.
        // Otherwise a return becomes the result, and an error is reported to the listener and
        // yields -1. A null result becomes 0 in both cases.
        if (topLevel) {
            return visit(context) ?: 0
        }
        try {
            val result = visit(context)
            return result ?: 0
        } catch (e: ReturnException) {
            App.log("start return", e.any.javaClass, e.any)
            return e.any
        } catch (e: E3Exception) {
            e.printStackTrace()
            scope.listener().onError(e)
            return -1
        }
    }

    fun evalTemplate(node: TerminalNode): String {
        // The <e2> wrapper is removed and the template runs with the 源 variable as source, or ""
        // when 源 is not a string.
        val s = EONObject.unwrapEscaped(node.text, "<e2>", "</e2>")
        return E2Utils.run(getStringVar("源"), s, scope, null)
    }

    override fun visitUse(ctx: E3Parser.UseContext): Any {
        ctx.KEY().text == "插件"
        return Unit
    }

    fun evalScript(node: TerminalNode): Any {
        // The script runs in this same parser and scope, so its declarations affect the current
        // context.
        val text = EONObject.unwrap(node.text, "'") // 移除字符串包裹
        return evalCode(text)
    }

    override fun visitNumOp(ctx: E3Parser.NumOpContext): Any {
        val a = visit(ctx.suan(0))
        val b = visit(ctx.suan(1))
        // Both operands must be numbers; the operator is then applied by calcNumbers.
        if (a !is Number || b !is Number) {
            throw E3Exception("语法错误 $ctx")
        }
        return calcNumbers(a, b, ctx.op.text)
    }

    fun evalJs(node: TerminalNode): Any {
        // The <js> wrapper is removed, and the code runs with the 源 variable as source.
        val text = EONObject.unwrapEscaped(node.text, "<js>", "</js>") // 移除字符串包裹
        return JsUtils(getStringVar("源"), scope, null).run2(text)
    }

    override fun evalNumber(ctx: E3Parser.NumvalueContext): Number {
        // Only the first child is evaluated, and it must produce a Number. Bounds for visitRange
        // come from here.
        val o = visit(ctx.getChild(0))
        if (o !is Number) {
            throw E3Exception("对象值需要为数类 " + ctx.text)
        }
        return o
    }

    override fun visitMember(p: E3Parser.MemberContext): Any {
        return getObject(p, this, p) ?: throw E3Exception("读取对象失败 " + p.text)
    }

    override fun visitOn(ctx: E3Parser.OnContext): Any {
        // The listener has no parameters and is registered on scope directly, not on an object.
        val g = RunCallback()
        g.name = ctx.getToken(66, 0).text
        g.stat = ctx.getRuleContext(E3Parser.StatContext::class.java, 0)
        scope.addListener(g)
        return true
    }

    override fun visitDot(ctx: E3Parser.DotContext): Any? {
        return getObject(ctx, this, ctx)
    }

    override fun getValue(key: String): Any? {
        // Reads go through scope, which resolves a name across the contexts it can reach.
        return scope.getValue(key)
    }

    override fun visitAdd(a1: E3Parser.AddContext): Any {
        val a = visit(a1.suan(0))
        val b = visit(a1.suan(1))
        // Two numbers are computed by calcNumbers. Otherwise only + with a String on the left is
        // accepted, and it concatenates: "a" + 1 gives "a1", while 1 + "a" is an error.
        if (a is Number && b is Number) {
            return calcNumbers(a, b, a1.op.text)
        }
        if (a1.op.text != "+" || a !is String) {
            throw E3Exception("语法错误 $a1")
        }
        return a.toString() + b.toString()
    }

    override fun visitAtom(t: E3Parser.AtomContext): Any {
        if (t.KEY() != null) {
            // A bare name is read through getStringVar, so any variable that does not hold a
            // String reads as "" here.
            return getStringVar(t.KEY().text)
        } else {
            return visit(t.getChild(0))
        }
    }

    fun isTruthy(o: Any?): Boolean {
        // Booleans are used as they are. Numbers and strings are true when StringUtils.toInt gives
        // a non-zero result, so "1" is true. null and other objects are false.
        return when (o) {
            is Boolean -> o
            is Number -> StringUtils.toInt(o) != 0
            is String -> StringUtils.toInt(o) != 0
            else -> false
        }
    }

    fun assignTo(topCtx: RuleContext, o: Any?, o1: Any?, value: Any) {
        var target: Any? = o
        // The target description is reduced step by step to a receiver and a String name, and then
        // the method calls itself again. A dot evaluates its left side as the new receiver, and a
        // member yields its KEY name.
        val memberName: Any = when (o1) {
            is E3Parser.GobjIndexContext -> {
                val o2 = getObject(topCtx, target, o1.gobj())
                val ix = visit(o1.zhi())
                // An EArr element is replaced only for a numeric index, which must already be
                // within the list. An EONObject stores the value under the index's text.
                if (o2 is EArr) {
                    if (ix is Number) {
                        o2.datas[ix.toInt()] = value
                    }
                } else if (o2 is EONObject) {
                    o2.put(ix.toString(), value)
                }
                return
            }
            is E3Parser.DotContext -> {
                target = getObject(topCtx, target, o1.gobj(0))
                // The right-hand gobj becomes the member name, and the recursive call resolves it
                // against the new target.
                o1.gobj(1)
            }
            is String -> {
                if (target is Tgt) {
                    target.setValue(o1, value)
                    return
                } else if (target is E3V) {
                    target.setAttr(o1, value)
                    return
                } else {
                    throw E3Exception("赋值失败，匹配对象失败 " + topCtx.text)
                }
            }
            is E3Parser.MemberContext -> {
                if (o1.gobj_jian().KEY() != null) {
                    o1.gobj_jian().KEY().text
                } else if (o1.gobj_jian().gfun() != null) {
                    // A call expression cannot be assigned to. A member with neither a name nor a
                    // call is ignored.
                    throw E3Exception("赋值失败，赋值对象为只读类型 " + topCtx.text)
                } else {
                    return
                }
            }
            else -> return
        }
        assignTo(topCtx, target, memberName, value)
    }

    override fun addListener(g: RunCallback) {
        scope.addListener(g)
    }

    fun getObject(context: RuleContext, o1: Any?, key: E3Parser.GobjContext): Any? {
        // Evaluates a gobj chain relative to receiver o1. Indexing an EArr needs a number, and
        // indexing an EONObject needs a String key, with a missing key giving "". Other
        // combinations reach the final throw.
        if (key is E3Parser.GobjIndexContext) {
            val o2 = getObject(context, o1, key.gobj())
            val o3 = visit(key.zhi())
            if (o2 is EArr) {
                if (o3 is Number) {
                    return o2.get(o3.toInt())
                }
            } else if (o2 is EONObject && o3 is String) {
                return o2.get(o3) ?: ""
            }
        } else if (key is E3Parser.DotContext) {
            // The left part is evaluated first, and its result is the receiver for the right part.
            val o3 = getObject(context, o1, key.gobj(0))
            return getObject(context, o3, key.gobj(1))
        } else if (key is E3Parser.MemberContext) {
            if (key.gobj_jian().KEY() != null) {
                return getMember(context, o1, key.gobj_jian().KEY().text)
            }
            if (key.gobj_jian().gfun() != null) {
                return getMember(context, o1, visit(key.gobj_jian().gfun()))
            }
        } else if (key is E3Parser.PostIncContext) {
            // 先取值再自增、自减
            val o2 = getObject(context, o1, key.gobj())
            if (o2 !is Number) {
                throw E3Exception("命令无效,仅支持数字自增、自减  " + key.text + " \n " + context.text)
            }
            // Post-increment stores the old value plus or minus 1 through assignTo and returns the
            // old value. With i = 5, i++ gives 5 and stores 6. Any operator other than ++
            // decrements.
            assignTo(context, o1, key.gobj(), NumOp.calc(o2, if (key.op.text != "++") "-" else "+", 1))
            return o2
        } else if (key is E3Parser.PreIncContext) {
            // 先自增、自减再取值
            val o2 = getObject(context, o1, key.gobj())
            if (o2 !is Number) {
                throw E3Exception("命令无效,仅支持数字自增、自减  " + key.text)
            }
            // Pre-increment returns the new value, so ++i with i = 5 gives 6.
            val number = NumOp.calc(o2, if (key.op.text != "++") "-" else "+", 1)
            assignTo(context, o1, key.gobj(), number)
            return number
        }
        throw E3Exception("命令无法识别 " + key.text)
    }

    fun getStringVar(s: String): String {
        // Non-string values, including a missing variable, read as "".
        val v = scope.getValue(s)
        return if (v is String) v else ""
    }

    override fun visitAddSub(a1: E3Parser.AddSubContext): Any {
        val a = visit(a1.suan(0))
        val b = visit(a1.suan(1))
        // Same rules as visitAdd: arithmetic for two numbers, and otherwise + concatenation with a
        // String on the left.
        if (a is Number && b is Number) {
            return calcNumbers(a, b, a1.op.text)
        }
        if (a1.op.text != "+" || a !is String) {
            throw E3Exception("语法错误 $a1")
        }
        return a.toString() + b.toString()
    }

    override fun visitMul(z0: E3Parser.MulContext): Any {
        val a = visit(z0.suan(0))
        val b = visit(z0.suan(1))
        // Both operands must be numbers.
        if (a is Number && b is Number) {
            return calcNumbers(a, b, z0.op.text)
        }
        throw E3Exception("语法错误 $z0")
    }

    override fun visitLayout(z: E3Parser.LayoutContext): Any {
        // An empty layout yields an empty linear layout.
        if (z.layoutrule().size == 0) {
            return EvLinearLayout(App.activity()!!)
        }
        // Each view after the first attaches under the current view when its level is higher;
        // otherwise the loop climbs to an ancestor container first. With levels 0, 1, 2, 1, the
        // last view becomes a sibling of the second one under the root.
        var level = 0
        val root = visitViewLayout(z.layoutrule(0)) as View
        var v: View = root
        for (i in 1 until z.layoutrule().size) {
            val v2 = visitViewLayout(z.layoutrule(i)) as View
            val sub = v2.getTag(R.id.level) as Int
            // 层级不大于当前层级时，回退到上一级容器
            while (sub <= level) {
                // Non-E3V parents, such as wrapper views, are skipped until the nearest E3V's
                // parent is reached.
                while (v.parent !is E3V && v.parent != null) {
                    v = v.parent as ViewGroup
                }
                // Climbing past the root means a view's level is too low for any container.
                if (v.parent == null) {
                    throw E3Exception("若子级视图需加 > ?")
                }
                v = v.parent as ViewGroup
                val tag = v.getTag(R.id.level)
                if (tag is Int) {
                    level = tag
                }
            }
            // A view is attached only when the current view is a ViewGroup; otherwise it is not
            // added, and the level stays unchanged.
            if (v is ViewGroup) {
                v.addView(v2)
                v = v2
                level = sub
            }
        }
        root.isClickable = true
        return root as E3V
    }

    fun calcNumbers(a: Number, b: Number, op: String): Number {
        // The left operand's type selects the arithmetic, and the right operand is converted to
        // that type. For example, 7 / 2.0 takes the Int path and gives 3, while 7.0f / 2 gives
        // 3.5. Int or Long division by zero throws ArithmeticException.
        when (a) {
            is Int -> {
                when (op) {
                    "+" -> return b.toInt() + a.toInt()
                    "-" -> return a.toInt() - b.toInt()
                    "*" -> return b.toInt() * a.toInt()
                    "/" -> return a.toInt() / b.toInt()
                    "%" -> return a.toInt() % b.toInt()
                }
            }
            is Float -> {
                when (op) {
                    "+" -> return b.toFloat() + a.toFloat()
                    "-" -> return a.toFloat() - b.toFloat()
                    "*" -> return b.toFloat() * a.toFloat()
                    "/" -> return a.toFloat() / b.toFloat()
                    "%" -> return a.toFloat() % b.toFloat()
                }
            }
            is Double -> {
                when (op) {
                    "+" -> return b.toDouble() + a.toDouble()
                    "-" -> return a.toDouble() - b.toDouble()
                    "*" -> return b.toDouble() * a.toDouble()
                    "/" -> return a.toDouble() / b.toDouble()
                    "%" -> return a.toDouble() % b.toDouble()
                }
            }
            is Long -> {
                when (op) {
                    "+" -> return b.toLong() + a.toLong()
                    "-" -> return a.toLong() - b.toLong()
                    "*" -> return b.toLong() * a.toLong()
                    "/" -> return a.toLong() / b.toLong()
                    "%" -> return a.toLong() % b.toLong()
                }
            }
        }
        // An unknown operator, or a left operand that is not Int, Float, Double or Long, yields 0.
        return 0
    }

    fun toList(vararg values: Any): List<Any> {
        // Copies the arguments into a new mutable list.
        return ArrayList<Any>(values.asList())
    }

    private fun isInsideDir(dir: String, path: String): Boolean {
        // Canonical paths resolve "..". A target is accepted only when it lies under the base
        // directory followed by a separator, so the directory itself does not match. For example,
        // "x/../../y" resolves outside the directory and is rejected.
        val base = File(dir).canonicalPath
        val target = File(path).canonicalPath
        return target.startsWith(base + File.separator)
    }

    /** 语法错误时中断解析 */
    class SyntaxErrorListener : BaseErrorListener() {
        override fun syntaxError(
            recognizer: Recognizer<*, *>?,
            offendingSymbol: Any?,
            line: Int,
            charPositionInLine: Int,
            msg: String?,
            e: RecognitionException?
        ) {
            // Throwing here stops parsing at the first syntax error, with a message in the form
            // line:column followed by the message.
            throw E3Exception("$line:$charPositionInLine $msg")
        }
    }

    /** 运行过程中的错误与日志回调 */
    abstract class ParseListener {
        /**
         * Receives errors that a non-topLevel runContext catches.
         */
        abstract fun onError(e: E3Exception)

        /**
         * Each log call is wrapped in a LogItem and passed to onLog, which does nothing unless a
         * subclass overrides it.
         */
        open fun log(type: Int, name: String, msg: String = "") {
            onLog(ERunManager.LogItem(type, name, msg))
        }

        open fun onLog(item: ERunManager.LogItem) {}
    }
}
