/*
 * Turns text in the E3 script grammar into a tree of script nodes. parseScript lexes and parses a
 * string with the generated E3Lexer and E3Parser. convertStat then hands the root's statement list
 * to convertBlock, which calls convertLine once per statement. convertLine picks a node kind by
 * testing the statement context for each child rule in a fixed order, and descends through
 * convertZhi, convertGobj, convertSuan, convertIfx and their helpers. The converters call each
 * other directly and use ANTLR's visit only for children they do not match, where the visit
 * overrides route literals back to the converters; a syntax error ends the parse through
 * ErrorListener's exception.
 */
package script.ast

import app.eex.value.BooleanValue
import app.eex.value.NumberValue
import app.eex.value.StringValue
import app.parse.E3BaseVisitor
import app.parse.E3Parser
import app.parse.E3Parser.*
import app.parse.E3Lexer
import app.script.ast.BlockNode
import app.script.ast.CallExpr
import app.script.ast.CommentStmt
import app.script.ast.EventNode
import app.script.ast.ExprNode
import app.script.ast.ExtendsNode
import app.script.ast.FuncDef
import app.script.ast.FunctionDef
import app.script.ast.IfNode
import app.script.ast.ImportNode
import app.script.ast.IndexNode
import app.script.ast.InvalidNode
import app.script.ast.LayoutNode
import app.script.ast.LiteralNode
import app.script.ast.LoopNode
import app.script.ast.Param
import app.script.ast.QualifiedName
import app.script.ast.RawTextNode
import app.script.ast.ReturnNode
import app.script.ast.ScriptNode
import app.script.ast.SwitchNode
import app.script.ast.TypeNode
import app.script.ast.VarDecl
import app.script.ast.VarDecl2
import app.script.ast.VarNode
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.JianCodeParserException
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.app.e3.exception.ReturnException
import cn.obsavan.apps.utils.DiaUtils
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ConsoleErrorListener
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer
import org.antlr.v4.runtime.misc.Interval
import org.apache.commons.lang3.StringEscapeUtils

@Suppress("ImplicitThis")
class AstBuilder : E3BaseVisitor<Any>() {

    /**
     * Accepts only a num or a gobj child, testing num first; any other numvalue throws
     * JianCodeParserException carrying the context text. Both ends of a range loop come through
     * here.
     */
    fun convertValue(ctx: E3Parser.NumvalueContext): ScriptNode {
        if (ctx.getRuleContext(E3Parser.NumContext::class.java, 0) != null) {
            return convertNum(ctx.getRuleContext(E3Parser.NumContext::class.java, 0))
        } else if (ctx.getRuleContext(E3Parser.GobjContext::class.java, 0) != null) {
            return convertGobj(ctx.getRuleContext(E3Parser.GobjContext::class.java, 0))
        } else {
            throw JianCodeParserException("无效值 ${ctx.text}")
        }
    }

    /**
     * Builds a VarDecl2 whose name comes from KEY. The value stays null when there is no zhi, and
     * the type is set only when a datatype child exists, so otherwise it keeps VarDecl2's default.
     */
    fun convertVar(ctx: E3Parser.VarDefContext): ScriptNode {
        val varDecl = VarDecl2().apply {
            name = ctx.KEY().text
            this.value = ctx.zhi()?.let { convertZhi(it) }
        }
        if (ctx.getRuleContext(DatatypeContext::class.java, 0) != null) {
            varDecl.type = convertDatatype(ctx.getRuleContext(DatatypeContext::class.java, 0))
        }
        return varDecl
    }

    /**
     * Only the first stat child of the root is converted; the root's other children are not read.
     */
    fun convertStat(ctx: E3Parser.RootContext): BlockNode {
        return convertBlock(ctx.getRuleContext(E3Parser.StatContext::class.java, 0))
    }

    /**
     * Each jumpStat child becomes one entry in lines, in source order. Its source field is cut
     * from the character stream between the first token's start and the last token's stop, so it
     * keeps the spacing and hidden-channel text inside the statement, unlike ctx.text, which joins
     * token texts.
     */
    fun convertBlock(ctx: StatContext): BlockNode {
        val block = BlockNode()
        for (line in ctx.getRuleContexts(E3Parser.JumpStatContext::class.java)) {
            block.lines.add(convertLine(line).also {
                it.source = line.start.inputStream.getText(Interval.of(line.start.startIndex, line.stop.stopIndex))
            })
        }
        return block
    }

    fun convertZhi(ctx: ZhiContext): ScriptNode {
        // Checks run in a fixed order and the first match wins: token type 54, then the three
        // raw-text tokens, then gobj, suan and ifx children. The token 54 case yields a
        // RawTextNode holding a fixed marker string, not the token text.
        if (ctx.getToken(54, 0) != null) {
            return RawTextNode("空")
        }
        if (ctx.E3() != null) {
            // unwrapEscaped gets the opening and closing marks of each raw-text form, and the
            // first RawTextNode argument tags which form it was: a quote for E3, js or e2.
            return RawTextNode("'", EONObject.unwrapEscaped(ctx.E3().text, "'","'"))
        }
        if (ctx.JS() != null) {
            return RawTextNode("js", EONObject.unwrapEscaped(ctx.JS().text, "<js>","</js>"))
        }
        if (ctx.E2() != null) {
            return RawTextNode("e2", EONObject.unwrapEscaped(ctx.E2().text, "<e2>","</e2>"))
        }

        if (ctx.getRuleContext(GobjContext::class.java, 0) != null) {
            return convertGobj(ctx.getRuleContext(GobjContext::class.java, 0))
        }
        if (ctx.getRuleContext(SuanContext::class.java, 0) != null) {
            return convertSuan(ctx.getRuleContext(SuanContext::class.java, 0))
        }
        if (ctx.getRuleContext(IfxContext::class.java, 0) != null) {
            return convertIfx(ctx.getRuleContext(IfxContext::class.java, 0))
        }
        // Any other first child goes through visit, where the overrides below turn num, str,
        // boolean_, layout, suanb and zhi contexts into their values; a result that is not a
        // ScriptNode is kept only as the child's text.
        val result = visit(ctx.getChild(0))
        if (result is ScriptNode) return result
        return RawTextNode(ctx.children[0].text)
    }

    /**
     * Drops the first and last characters of the STR token, the quote marks, then resolves
     * Java-style escapes, so token text holding a, backslash, t, b gives a, a tab character and b.
     */
    fun convertString(ctx: E3Parser.StrContext): Any {
        var text = ctx.STR().text
        text = text.substring(1, text.length - 1)
        return StringValue(StringEscapeUtils.unescapeJava(text))
    }

    /**
     * The whole context text goes to BooleanValue unparsed.
     */
    fun convertBool(ctx: E3Parser.Boolean_Context): Any {
        return BooleanValue(ctx.getText())
    }

    /**
     * Strips the layout start and end tags with unwrapEscaped and keeps what lies between them.
     */
    fun convertLayout(ctx: E3Parser.LayoutContext): Any {
        return LayoutNode(EONObject.unwrapEscaped(ctx.getText(), "<布局>","</布局>"))
    }

    /**
     * ParTyped gives a Param named from KEY, with empty second and third constructor arguments and
     * an optional type. ParKey takes its name from token type 66 and converts its nested par
     * children recursively into params, so parameters can form a tree. Any other par subclass
     * yields an empty Param.
     */
    fun convertNfunKey(ctx: ParContext): Param {
        if (ctx is ParTypedContext) {
            val param = Param(ctx.KEY().text, "", "")
            if (ctx.datatype() != null) {
                param.type = convertDatatype(ctx.datatype())
            }
            return param
        } else if (ctx is ParKeyContext) {
            val param = Param()
            param.name = ctx.getToken(66, 0).text
            for (key in ctx.getRuleContexts(ParContext::class.java)) {
                param.params.add(convertNfunKey(key))
            }
            return param
        }
        return Param()
    }

    /**
     * Dispatches on the gobj alternative; an unmatched alternative comes back as an empty
     * ExprNode, not as an error.
     */
    fun convertGobj(ctx: GobjContext): ScriptNode {
        if (ctx is GobjIndexContext) {
            val index = IndexNode()
            // The indexed object is converted recursively as a gobj, and the index expression
            // through convertZhi.
            index.key = convertGobj(ctx.gobj())
            index.param = convertZhi(ctx.zhi())
            return index
        } else if (ctx is GobjChainContext) {
            // Flattens chains: a child that converts to a QualifiedName contributes its parts. If
            // one child gives parts [a, b] and the next gives VarNode c, the result holds the
            // three parts a, b, c, not two.
            val name = QualifiedName()
            for (child in ctx.getRuleContexts(GobjContext::class.java)) {
                val part = convertGobj(child)
                if (part is QualifiedName) {
                    name.parts.addAll(part.parts)
                } else {
                    name.parts.add(part)
                }
            }
            return name
        } else if (ctx is GobjKeyContext) {
            // gobj_jian holds either a bare KEY, which becomes a VarNode, a gfun call, or another
            // child that is handled by visit.
            if (ctx.gobj_jian().KEY() != null) {
                return VarNode(ctx.gobj_jian().KEY().getText())
            } else if (ctx.gobj_jian().gfun() != null) {
                var call = CallExpr()
                // KEY(0) is the function name and the gfunkey children are the ordinary arguments.
                // With a stat body, a FuncDef built from it is appended as the last argument,
                // taking its parameters from KEY(1) onward: keys f, x, y plus a body give a call
                // named f whose last argument is a FuncDef with params x and y. Extra keys without
                // a body add nothing.
                if (ctx.gobj_jian().gfun() is FunCallLambdaContext) {
                    val gfun = ctx.gobj_jian().gfun() as FunCallLambdaContext
                    call.name = gfun.KEY(0).text
                    /*获取参数*/
                    for (key in gfun.getRuleContexts(GfunkeyContext::class.java)) {
                        call.args.add(convertGfunKey(key))
                    }
                    /*是否是lambda法*/
                    if (gfun.stat() != null || gfun.KEY().size > 1) {
                        if (gfun.stat() != null) {
                            var lambda = FuncDef().apply {
                                body = convertBlock(gfun.stat())
                            }
                            if (gfun.KEY().size > 1) {
                                for (i in 1 until gfun.KEY().size) {
                                    lambda!!.params.add(Param(gfun.KEY(i).text, "", ""))
                                }
                            }
                            call.args.add(lambda)
                        }
                    }
                } else if (ctx.gobj_jian().gfun() is FunCallContext) {
                    // A plain call takes its name from token type 66 and gets one argument per
                    // gfunkey, in order.
                    val gfunBase = ctx.gobj_jian().gfun() as FunCallContext
                    call.name = gfunBase.getToken(66, 0).text
                    for (key in gfunBase.getRuleContexts(GfunkeyContext::class.java)) {
                        call.args.add(convertGfunKey(key))
                    }
                }
                return call
            } else {
                val jian = ctx.gobj_jian()
                // With no visit override for the child, ANTLR's default visit returns the last
                // child's result, which can be null; any result that is not a ScriptNode becomes
                // an empty ExprNode.
                val result = visit(jian.getChild(0))
                return if (result is ScriptNode) result else ExprNode()
            }
        } else if (ctx is GobjPostfixContext) {
            // Postfix and prefix operators become a two-item ExprNode whose order follows the
            // source: operand then operator for postfix, operator then operand for prefix.
            val expr = ExprNode()
            expr.items.add(convertGobj(ctx.gobj()))
            expr.items.add(LiteralNode(ctx.op.text))
            return expr
        } else if (ctx is GobjPrefixContext) {
            val expr = ExprNode()
            expr.items.add(LiteralNode(ctx.op.text))
            expr.items.add(convertGobj(ctx.gobj()))
            return expr
        }
        return ExprNode()
    }

    /**
     * Compare and logic forms become a flat three-item ExprNode of left, operator literal, right.
     * Logic operands are ExprNodes from the recursive call, so nested conditions form a tree; the
     * logic operator text comes from token type 39.
     */
    fun convertIfx(ctx: IfxContext): ExprNode {
        val expr = ExprNode()
        if (ctx is CompareContext) {
            expr.items.add(convertSuan(ctx.suan(0)))
            expr.items.add(LiteralNode(ctx.op.text))
            expr.items.add(convertSuan(ctx.suan(1)))
        } else if (ctx is LogicContext) {
            expr.items.add(convertIfx(ctx.ifx(0)))
            expr.items.add(LiteralNode(ctx.getToken(39, 0).text))
            expr.items.add(convertIfx(ctx.ifx(1)))
        } else if (ctx is ConditionContext) {
            // A wrapped condition adds no node of its own; the inner ifx is returned directly.
            return convertIfx(ctx.getRuleContext(IfxContext::class.java, 0))
        } else if (ctx is SuanWrapContext) {
            // A suan that already converts to an ExprNode is returned as is, avoiding a one-item
            // wrapper. Any other node, such as a VarNode, is wrapped in a new ExprNode so the
            // return type holds.
            val node = convertSuan(ctx.getRuleContext(SuanContext::class.java, 0))
            if (node is ExprNode) return node
            expr.items.add(node)
        }
        return expr
    }

    /**
     * Add, Mul, Shift and Mod are built alike, as ExprNode(left, right, operator text), so
     * operator precedence comes only from the shape of the parse tree.
     */
    fun convertSuan(ctx: SuanContext): ScriptNode {
        if (ctx is AddContext) {
            return ExprNode(convertSuan(ctx.suan(0)), convertSuan(ctx.suan(1)), ctx.op.getText())
        } else if (ctx is MulContext) {
            return ExprNode(convertSuan(ctx.suan(0)), convertSuan(ctx.suan(1)), ctx.op.getText())
        } else if (ctx is ShiftContext) {
            return ExprNode(convertSuan(ctx.suan(0)), convertSuan(ctx.suan(1)), ctx.op.getText())
        } else if (ctx is ModContext) {
            return ExprNode(convertSuan(ctx.suan(0)), convertSuan(ctx.suan(1)), ctx.op.getText())
        } else if (ctx is SuanParenContext) {
            // Parentheses leave no node; only the inner suan is converted, since the tree already
            // encodes the grouping.
            return convertSuan(ctx.suan_par().suan())
        } else if (ctx is PrimaryContext) {
            if (ctx.getRuleContext(GobjContext::class.java, 0) != null) {
                return convertGobj(ctx.getRuleContext(GobjContext::class.java, 0))
            } else if (ctx.getRuleContext(NumContext::class.java, 0) != null) {
                return convertNum(ctx.getRuleContext(NumContext::class.java, 0))
            } else {
                // Other primary children go through visit and are cast, so a result that is not a
                // ScriptNode makes the cast throw ClassCastException.
                val result = visit(ctx.getChild(0))
                return result as ScriptNode
            }
        } else {
            // Any suan alternative not listed above is rejected with JianCodeParserException.
            throw JianCodeParserException("非法值")
        }
    }

    /**
     * The name comes from token type 66, and each nested datatype becomes a child TypeNode with
     * its own subtree, so a type with two nested datatypes gets two children.
     */
    fun convertDatatype(ctx: DatatypeContext): TypeNode {
        val type = TypeNode()
        type.setName(ctx.getToken(66, 0).text)
        for (child in ctx.getRuleContexts(DatatypeContext::class.java)) {
            type.children.add(convertDatatype(child))
        }
        return type
    }

    /**
     * An argument is either a value, converted by convertZhi, or an inline function. For the
     * function, each par child becomes a parameter through convertNfunKey, and the first stat
     * child becomes the FuncDef body.
     */
    fun convertGfunKey(ctx: GfunkeyContext): ScriptNode {
        if (ctx.zhi() != null) {
            return convertZhi(ctx.zhi())
        } else {
            var lambda = FuncDef()
            ctx.getRuleContexts(ParContext::class.java)?.forEach {
                lambda.params.add(convertNfunKey(it))
            }
            lambda.body = convertBlock(ctx.getRuleContext(StatContext::class.java, 0))
            return lambda
        }
    }

    /**
     * Branches are tested in order and the first match wins, so a statement context holding
     * several of these children is classified by the earliest test. Comment, raw-text and invalid
     * tokens are checked before any child rule.
     */
    fun convertLine(ctx: E3Parser.JumpStatContext): ScriptNode {
        // After its marks are removed, the comment body is trimmed, so a line comment of two
        // slashes, spaces and note gives note.
        if (ctx.COMMENT() != null) {
            val text = ctx.COMMENT().text
            // a line comment has no closing mark to take off
            return CommentStmt((if (text.startsWith("//")) text.substring(2) else EONObject.unwrapEscaped(text,"/*","*/")).trim())
        }
        if (ctx.E3() != null) {
            return RawTextNode("'", EONObject.unwrapEscaped(ctx.E3().text, "'","'"))
        }
        if (ctx.JS() != null) {
            return RawTextNode("js", EONObject.unwrapEscaped(ctx.JS().text, "<js>","</js>"))
        }
        if (ctx.E2() != null) {
            return RawTextNode("e2", EONObject.unwrapEscaped(ctx.E2().text, "<e2>","</e2>"))
        }
        // Text the lexer marked INVALID is kept verbatim in an InvalidNode instead of failing the
        // parse.
        if (ctx.INVALID() != null) {
            return InvalidNode(ctx.INVALID().text)
        }

        // A return value is visited, and the visitZhi override sends it to convertZhi. A return
        // without a value, or one whose visit gives no ScriptNode, yields an empty ReturnNode.
        if (ctx.getRuleContext(ReturnContext::class.java, 0) != null) {
            val zhi = ctx.getRuleContext(ReturnContext::class.java, 0).zhi()
            if (zhi != null) {
                val ret = visit(zhi)
                if (ret is ScriptNode)
                    return ReturnNode(ret)
            }
            return ReturnNode()
        } else if (ctx.getToken(47, 0) != null || ctx.getToken(48, 0) != null) {
            return RawTextNode(ctx.text)
        } else if (ctx.getRuleContext(E3Parser.VarDefContext::class.java, 0) != null) {
            return convertVar(ctx.getRuleContext(E3Parser.VarDefContext::class.java, 0))
        } else if (ctx.assign() != null) {
            // The name is built as text: a target gobj with text obj and KEY x give obj.x, and
            // without a gobj it is just x. The operator token text goes to assignOp, so different
            // assignment operators stay distinct.
            val assign = VarDecl()
            assign.name = if (ctx.assign().gobj() != null) "${ctx.assign().gobj().text}." else ""
            assign.name = assign.name + ctx.assign().KEY().text

            assign.value = convertZhi(ctx.assign().getRuleContext(ZhiContext::class.java, 0))
            assign.assignOp = ctx.assign().op.text
            return assign
        } else if (ctx.handlerDef() != null || ctx.funParamsDef() != null) {
            val func = FunctionDef()
            val bloc: StatContext
            if (ctx.handlerDef() != null) {
                val nfun = ctx.handlerDef()
                func.name = nfun.getToken(66, 0).text
                bloc = nfun.getRuleContext(StatContext::class.java, 0)
            } else if (ctx.funParamsDef() != null) {
                val nfun = ctx.funParamsDef()
                func.name = nfun.getToken(66,0).text
                if (nfun.getRuleContext(DatatypeContext::class.java,0) != null) {
                    func.returnType = convertDatatype(nfun.getRuleContext(DatatypeContext::class.java,0))
                }
                for (key in nfun.getRuleContexts(ParContext::class.java)) {
                    func.params.add(convertNfunKey(key))
                }
                bloc = nfun.getRuleContext(StatContext::class.java, 0)
            } else {
                return func
            }
            func.body = convertBlock(bloc)
            return func
        } else if (ctx.funDef() != null || ctx.eventDef() != null) {
            val event = EventNode()
            val bloc: StatContext
            if (ctx.funDef() != null) {
                val nevent = ctx.funDef()
                event.setName(nevent.getToken(66,0).text)
                bloc = nevent.getRuleContext(StatContext::class.java,0)
            } else if (ctx.eventDef() != null) {
                val nevent = ctx.eventDef()
                var eventName = ""
                if (nevent.gobj() != null) {
                    eventName = eventName + nevent.gobj().text + "."
                }
                event.setName(eventName + nevent.getToken(66,0).text)
                val eventParams = ArrayList<Param>()
                for (key in nevent.getRuleContexts(ParContext::class.java)) {
                    eventParams.add(convertNfunKey(key))
                }
                event.setParams(eventParams)
                bloc = nevent.getRuleContext(StatContext::class.java, 0)
            } else {
                return event
            }
            event.body = convertBlock(bloc)
            return event
        } else if (ctx.ifStat() != null) {
            val ifNode = IfNode()
            if (ctx.ifStat() is IfChainContext) {
                val nif = ctx.ifStat() as IfChainContext
                for (cond in nif.ifx()) {
                    ifNode.conditions.add(convertIfx(cond))
                }
                for (stat in nif.getRuleContexts(StatContext::class.java)) {
                    ifNode.statements.add(convertBlock(stat))
                }
            } else if (ctx.ifStat() is IfElseContext) {
                val nif = ctx.ifStat() as IfElseContext
                for (cond in nif.ifx()) {
                    ifNode.conditions.add(convertIfx(cond))
                }
                for (stat in nif.getRuleContexts(StatContext::class.java)) {
                    ifNode.statements.add(convertBlock(stat))
                }
            }
            return ifNode
        } else if (ctx.ternary() != null) {
            val switchNode = SwitchNode()
            for (zhi in ctx.ternary().zhi()) {
                switchNode.conditions.add(convertZhi(zhi))
            }
            for (stat in ctx.ternary().stat()) {
                switchNode.statements.add(convertBlock(stat))
            }
            return switchNode
        } else if (ctx.getRuleContext(LoopContext::class.java, 0) != null) {
            // Which LoopNode fields are set depends on the form. A range loop sets left, right,
            // rangeOp, paramName and body; for-each sets body, with left as the iterated gobj;
            // while sets body, with left as the condition. All other fields keep their defaults.
            val loop = LoopNode()
            val select = ctx.getRuleContext(LoopContext::class.java, 0)
            if (select is ForRangeContext) {
                val range = select
                loop.left = convertValue(range.numvalue(0))
                loop.right = convertValue(range.numvalue(1))
                loop.rangeOp = range.op.text
                // With no KEY, the loop variable is named it.
                loop.paramName =  range.KEY()?.text ?: "it"
                loop.body = convertBlock(range.stat())
            } else if (select is ForEachContext) {
                loop.body = convertBlock(select.stat())
                loop.left = convertGobj(select.getRuleContext(GobjContext::class.java, 0))
            } else if (select is WhileContext) {
                loop.body = convertBlock(select.getRuleContext(StatContext::class.java, 0))
                loop.left = convertIfx(select.getRuleContext(IfxContext::class.java, 0))
            }
            return loop
        } else if (ctx.getRuleContext(E3Parser.GobjContext::class.java, 0) != null) {
            return convertGobj(ctx.getRuleContext(E3Parser.GobjContext::class.java, 0))
        } else if (ctx.getRuleContext(SuanStatContext::class.java, 0) != null) {
            val select = ctx.getRuleContext(SuanStatContext::class.java, 0)
            return convertSuan(select.suan())
        } else if (ctx.getRuleContext(LoadContext::class.java, 0) != null) {
            // load and importFile keep only the url child's text, in an ExtendsNode and an
            // ImportNode.
            return ExtendsNode(ctx.getRuleContext(LoadContext::class.java, 0).getRuleContext(UrlContext::class.java,0).text)
        } else if (ctx.getRuleContext(ImportFileContext::class.java, 0) != null) {
            return ImportNode(ctx.getRuleContext(ImportFileContext::class.java, 0).getRuleContext(UrlContext::class.java,0).text)
        } else {
            // As a last resort the first child is visited; without a ScriptNode result, its text
            // is kept as raw text.
            val result = visit(ctx.getChild(0))
            return if (result is ScriptNode) result else RawTextNode(ctx.children[0].text)
        }
    }

    // Literals and layouts reached through visit (a gobj_jian, a primary, a returned value) become their nodes
    override fun visitNum(ctx: NumContext): Any = convertNum(ctx)

    override fun visitStr(ctx: StrContext): Any = convertString(ctx)

    override fun visitBoolean_(ctx: Boolean_Context): Any = convertBool(ctx)

    override fun visitLayout(ctx: LayoutContext): Any = convertLayout(ctx)

    /**
     * A suanb context yields only the node for its inner suan.
     */
    override fun visitSuanb(ctx: SuanbContext): Any = convertSuan(ctx.suan())

    override fun visitZhi(ctx: ZhiContext): Any = convertZhi(ctx)

    /**
     * The number stays as its source text, and NumberValue receives the string unparsed.
     */
    fun convertNum(ctx: E3Parser.NumContext): NumberValue {
        return NumberValue(ctx.text.toString())
    }


    /**
     * Stops parsing at the first syntax error by throwing. ANTLR calls each registered listener in
     * turn, and parseScript only adds this one, so the parser's default console listener still
     * prints the error before this listener throws.
     */
    class ErrorListener(private val input:String ) : ConsoleErrorListener() {
        override fun syntaxError(
            recognizer: Recognizer<*, *>?,
            offendingSymbol: Any?,
            line: Int,
            charPositionInLine: Int,
            msg: String,
            e: RecognitionException?,
        ) {
            // Logs position and message under code -5 along with the full input text, then throws
            // E3Exception with the same code and a message of line:column followed by the parser's
            // message.
            App.logCode(-5,"$line:$charPositionInLine $msg")
            App.logArgs("errcode",input)
            throw E3Exception(-5, "$line:$charPositionInLine $msg")
        }
    }

    /**
     * Builds a fresh lexer and parser on each call, so one builder can parse many scripts. The
     * error listener is attached to the parser only, and the lexer keeps its default listeners. A
     * ReturnException during parsing or conversion is shown in a message dialog and turns into a
     * null result; other exception types propagate to the caller.
     */
    fun parseScript(str: String): BlockNode? {
        val listener = ErrorListener(str)
        val lexer = E3Lexer(ANTLRInputStream(str))
        val parser = E3Parser(CommonTokenStream(lexer))
        parser.addErrorListener(listener)
        try {
            return convertStat(parser.root())
        } catch (e: ReturnException) {
            DiaUtils.showMessage("error\n\n$e")
            return null
        }
    }
}
