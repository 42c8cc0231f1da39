/*
 * Turns the token stream from Lexer into a node tree by recursive descent over one shared
 * NodeBuilder, whose cursor every method advances. Statements dispatch on their first token in
 * parseStatement. Expressions descend parseExpr, then parseBinary by the levels table, then
 * parseUnary, then parsePostfix around parsePrimary. Blocks recurse back through parseBlock and
 * parseJ2. A token left over after a complete parse raises a syntax error at that token, and
 * keepNotes decides whether comment tokens become NotesNode or vanish.
 */
package cn.nr19.jian.parser

import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.BreakNode
import cn.nr19.jian.token.ContinueNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.EToken
import cn.nr19.jian.token.ExNode
import cn.nr19.jian.token.FORX
import cn.nr19.jian.token.ForNode
import cn.nr19.jian.token.FuzhiNode
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.IFNode
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.LayoutNode
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.NULL
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NotesNode
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.Obj1Node
import cn.nr19.jian.token.Obj2Node
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian.token.ReturnNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian.token.SuanNode
import cn.nr19.jian.token.SymbolNode
import cn.nr19.jian.token.Token
import cn.nr19.jian.token.VarNode
import cn.nr19.jian.token.WhenNode

/**
 * Jian 语法分析：把 Lexer 的 Token 组成 cn.nr19.jian.token 节点树（各节点的 toStr 即其源码形式）。
 *
 * 语句：变量 a:类型 = 值 | 功能 名(参数:类型,..):类型{..} | 事件 （对象.）名(参数){..}
 *      | 如果(条件){..}否则如果(条件){..}否则{..} | 判断(值){ 值 -> {..} 否则 -> {..} }
 *      | 循环(起 .. 止){ i -> ..} （.< 不含止；无止时遍历数组/键对值、重复次数或条件为真时重复）
 *      | 返回 值 | 跳出 | 跳过 | 引用 路径 作 名 | 继承 路径 | 注释（斜杠星号包围） | 左值 = 值 | 表达式
 * 表达式：或 且 比较(== != < > <= >=) + - * / × ÷ % 单目(! -) 后缀(.名 .名(..) [下标] >> [..])
 *      数字 "文本" 真 假 空 名 名(..) (..) [..] {键:值} {参数 -> 语句} <简>..</简> <e2>..</e2> <js>..</js> <布局>..</布局> <ex>..</ex>
 * 括号表达式存为无名 GFunNode，打印仍为 (..)。
 */
class Parser {

    /**
     * parse fills this from Lexer before NodeBuilder.build wraps it.
     */
    val tokens = ArrayList<Token>()

    /** 是否把注释保留为 NotesNode */
    var keepNotes = true

    companion object {
        /**
         * 解析整段代码
         * @param notes 是否保留注释节点
         */
        @JvmStatic
        @Throws(TokenException::class)
        fun parse(code: String, notes: Boolean): J2Node {
            val p = Parser()
            p.keepNotes = notes
            p.tokens.addAll(Lexer().tokenize(code))
            val b = NodeBuilder.build(p)
            // With inBlock false no parameter head is read and } does not end the loop, so a stray
            // } fails when parsed as an expression.
            val j2 = p.parseJ2(b, false)
            if (b.hasNext()) throw TokenException.createSyntaxError(b.peek()!!)
            return j2
        }
    }

    /**
     * 解析一个节点，要求用完全部记号
     * @param statement 为真时按语句解析，否则按表达式（值）解析
     */
    @Throws(TokenException::class)
    fun parseNode(b: NodeBuilder, statement: Boolean): Node {
        b.skipLines()
        // parseStatement gives null on empty input or on a dropped comment; an empty NotesNode is
        // returned then, so the result is never null.
        val node = if (statement) parseStatement(b) ?: NotesNode("") else parseExpr(b)
        b.skipLines()
        if (b.hasNext()) throw TokenException.createSyntaxError(b.peek()!!)
        return node
    }

    /** 解析 {键:值,..}，也接受不带大括号的 键:值,.. */
    @Throws(TokenException::class)
    fun parseEon(b: NodeBuilder): EONNode {
        b.skipLines()
        val eon = if (b.isType(EToken.start)) parseEonBody(b) else parseEonEntries(b, null)
        b.skipLines()
        if (b.hasNext()) throw TokenException.createSyntaxError(b.peek()!!)
        return eon
    }

    // ---------- 语句 ----------

    /** 解析语句直到 } 或结束；inBlock 时允许开头的 "a,b ->" 参数表 */
    @Throws(TokenException::class)
    fun parseJ2(b: NodeBuilder, inBlock: Boolean): J2Node {
        val j2 = J2Node()
        b.skipLines()
        // A head such as a, b -> is taken only inside a block, and its names go to j2.vars.
        // isLambdaHead has already checked the name, comma, name, -> shape, so this loop cannot
        // run past the tokens.
        if (inBlock && isLambdaHead(b)) {
            while (!b.isType(EToken.IS)) {
                j2.vars.add(b.next().text)
                if (b.isType(EToken.douhao)) b.next()
            }
            b.next()
        }
        while (true) {
            b.skipLines()
            // Inside a block the } is left for parseBlock to consume.
            if (!b.hasNext() || (inBlock && b.isType(EToken.end))) break
            val node = parseStatement(b)
            if (node != null) j2.nodes.add(node)
            // Two statements need a separator between them: a = 1 b = 2 fails at b. End of input
            // and } pass here.
            if (b.hasNext() && !b.isType(EToken.fenhao) && !b.isType(EToken.end)) {
                throw TokenException.createSyntaxError(b.peek()!!)
            }
        }
        return j2
    }

    /**
     * Looks ahead without moving the cursor: names alternating with commas must end in ->. For
     * example, a, b -> is true, while a + b stops at + and a lone a stops at the end, both false.
     */
    private fun isLambdaHead(b: NodeBuilder): Boolean {
        var i = 0
        while (true) {
            if (!b.isType(EToken.KEY, i)) return false
            i++
            if (b.isType(EToken.IS, i)) return true
            if (!b.isType(EToken.douhao, i)) return false
            i++
        }
    }

    @Throws(TokenException::class)
    fun parseBlock(b: NodeBuilder): J2Node {
        // Separators before { are skipped, so the brace may open on the line after its header.
        b.skipLines()
        b.expect(EToken.start, "{")
        val j2 = parseJ2(b, true)
        b.expect(EToken.end, "}")
        return j2
    }

    /**
     * Returns null only when no token is left or a comment is dropped with keepNotes off; every
     * other branch returns a node or throws.
     */
    @Throws(TokenException::class)
    fun parseStatement(b: NodeBuilder): Node? {
        val t = b.peek() ?: return null
        when (t.type) {
            EToken.VAR -> {
                b.next()
                val node = NVarNode(t)
                node.name = b.expect(EToken.KEY, "变量名").text
                // Type and initial value are both optional: 变量 a yields a node with neither set.
                if (b.isType(EToken.maohao)) {
                    b.next()
                    node.type = parseType(b)
                }
                if (b.isText("=")) {
                    b.next()
                    node.value = parseExpr(b)
                }
                return node
            }
            EToken.FUN -> {
                b.next()
                val node = NFunNode(t)
                node.name = b.expect(EToken.KEY, "功能名").text
                node.pars.addAll(parsePars(b))
                if (b.isType(EToken.maohao)) {
                    b.next()
                    node.type = parseType(b)
                }
                node.j2 = parseBlock(b)
                return node
            }
            EToken.EVENT -> {
                b.next()
                val node = NEventNode()
                node.setStartToken(t)
                var nameToken = b.expect(EToken.KEY, "事件名")
                var target: Node? = null
                // Dotted names become the target chain and the last part the event name. For
                // example, a.b.c gives target Obj2Node(VarNode a, VarNode b) and name c.
                while (b.isType(EToken.xiaoshudian)) {
                    b.next()
                    target = if (target == null) VarNode(nameToken) else Obj2Node(target, VarNode(nameToken))
                    nameToken = b.expect(EToken.KEY, "事件名")
                }
                node.target = target
                node.name = nameToken.text
                node.pars.addAll(parsePars(b))
                if (b.isType(EToken.maohao)) {
                    b.next()
                    node.type = parseType(b)
                }
                node.j2 = parseBlock(b)
                return node
            }
            EToken.IF -> {
                b.next()
                val node = IFNode()
                node.setStartToken(t)
                node.ifxs.add(parseCondition(b))
                node.stats.add(parseBlock(b))
                while (true) {
                    // k counts separators ahead without consuming them, so an else on a later line
                    // still joins the chain. If no else follows, the separators stay for parseJ2.
                    var k = 0
                    while (b.isType(EToken.fenhao, k)) k++
                    if (b.isType(EToken.ElseIf, k) || (b.isType(EToken.ELSE, k) && b.isType(EToken.IF, k + 1))) {
                        b.skipLines()
                        // Consumes ElseIf, or ELSE plus the IF after it.
                        if (b.next().type == EToken.ELSE) b.next()
                        node.ifxs.add(parseCondition(b))
                        node.stats.add(parseBlock(b))
                    } else if (b.isType(EToken.ELSE, k)) {
                        b.skipLines()
                        // A plain else ends the chain, leaving stats one entry longer than ifxs.
                        b.next()
                        node.stats.add(parseBlock(b))
                        break
                    } else break
                }
                return node
            }
            EToken.WHEN -> {
                b.next()
                val node = WhenNode()
                node.setStartToken(t)
                // ifxs[0] holds the value being matched. Each case appends its value to ifxs and
                // its body to stats, so ifxs[i + 1] pairs with stats[i].
                node.ifxs.add(parseCondition(b))
                b.skipLines()
                b.expect(EToken.start, "{")
                var elseBody: J2Node? = null
                while (true) {
                    b.skipLines()
                    if (b.isType(EToken.end)) break
                    if (b.isType(EToken.ELSE)) {
                        b.next()
                        b.expect(EToken.IS, "->")
                        elseBody = parseBlock(b)
                    } else {
                        node.ifxs.add(parseExpr(b))
                        b.expect(EToken.IS, "->")
                        node.stats.add(parseBlock(b))
                    }
                }
                b.expect(EToken.end, "}")
                // The else body is appended after all cases wherever it was written, so when
                // present it is the last entry of stats; a later 否则 replaces an earlier one.
                if (elseBody != null) node.stats.add(elseBody)
                return node
            }
            EToken.FOR -> {
                b.next()
                b.expect(EToken.zkh, "(")
                val left = parseExpr(b)
                var right: Node? = null
                var dao = false
                if (b.isType(EToken.FOR1) || b.isType(EToken.FOR2)) {
                    // dao is true only for the FOR2 separator. Without either separator, right
                    // stays null and the one-value ForNode form is built.
                    dao = b.next().type == EToken.FOR2
                    right = parseExpr(b)
                }
                b.expect(EToken.ykh, ")")
                val body = parseBlock(b)
                val node = if (right == null) ForNode(left, j2 = body) else ForNode(left, right, body)
                node.dao = dao
                node.position = t.pos
                return node
            }
            EToken.RETURN -> {
                b.next()
                // Nothing, a separator or } after 返回 gives a ReturnNode without a value, as in 返回
                // }.
                val node = if (!b.hasNext() || b.isType(EToken.fenhao) || b.isType(EToken.end)) ReturnNode()
                else ReturnNode(parseExpr(b))
                node.setStartToken(t)
                return node
            }
            EToken.BREAK -> {
                b.next()
                return BreakNode().apply { setStartToken(t) }
            }
            EToken.CONTINUE -> {
                b.next()
                return ContinueNode().apply { setStartToken(t) }
            }
            EToken.IMPORT -> {
                b.next()
                val raw = b.expect(EToken.Str, "引用路径").text
                // Splits at the last " 作 ", whose three characters i + 3 skips. For example, "a/b
                // 作 c" gives i = 3, path a/b and name c; without the separator the name is empty.
                val i = raw.lastIndexOf(" 作 ")
                val node = if (i < 0) IMPORT(raw, "") else IMPORT(raw.substring(0, i).trim(), raw.substring(i + 3).trim())
                node.setStartToken(t)
                return node
            }
            EToken.IN -> {
                b.next()
                return InNode(t, b.expect(EToken.Str, "继承路径").text)
            }
            EToken.zhushi -> {
                b.next()
                return if (keepNotes) NotesNode(t.text).apply { setStartToken(t) } else null
            }
            else -> {
                val left = parseExpr(b)
                // The left side is parsed as an ordinary expression first. Only when an assignment
                // sign follows must it be a variable, member or index, so f() = 1 throws at the
                // sign.
                if (b.isType(EToken.dengyu)) {
                    val sym = b.next()
                    if (left !is VarNode && left !is Obj1Node && left !is Obj2Node) {
                        throw TokenException.createAtToken("不能赋值", sym)
                    }
                    return FuzhiNode(left, sym.text, parseExpr(b))
                }
                return left
            }
        }
    }

    private fun parseCondition(b: NodeBuilder): Node {
        b.expect(EToken.zkh, "(")
        val n = parseExpr(b)
        b.expect(EToken.ykh, ")")
        return n
    }

    /**
     * Empty () gives no parameters. A trailing comma as in (a,) is accepted, because the loop
     * rechecks for ) after each comma.
     */
    private fun parsePars(b: NodeBuilder): List<ParNode> {
        val pars = ArrayList<ParNode>()
        b.expect(EToken.zkh, "(")
        while (!b.isType(EToken.ykh)) {
            val name = b.expect(EToken.KEY, "参数名")
            var type: ParTypeNode? = null
            if (b.isType(EToken.maohao)) {
                b.next()
                type = parseType(b)
            }
            pars.add(ParNode(name, type))
            if (!b.isType(EToken.ykh)) b.expect(EToken.douhao, ",")
        }
        b.next()
        return pars
    }

    private fun parseType(b: NodeBuilder): ParTypeNode {
        val type = ParTypeNode(b.expect(EToken.KEY, "类型"))
        // Type arguments are matched by text: 列表<文本,数字> fills fans with 文本 and 数字, and each
        // argument must be a plain name.
        if (b.isText("<")) {
            b.next()
            while (!b.isText(">")) {
                type.fans.add(b.expect(EToken.KEY, "类型").text)
                if (!b.isText(">")) b.expect(EToken.douhao, ",")
            }
            b.next()
        }
        return type
    }

    // ---------- 表达式 ----------

    @Throws(TokenException::class)
    fun parseExpr(b: NodeBuilder): Node = parseBinary(b, 0)

    /**
     * Precedence runs from lowest at index 0 to highest, and each level parses its operands with
     * the next one. For example, 1 + 2 * 3 parses as 1 + (2 * 3), and a 或 b 且 c as a 或 (b 且 c).
     */
    private val levels = listOf(
        setOf("或", "||"), setOf("且", "&&"), setOf("==", "!=", "<", ">", "<=", ">="),
        setOf("+", "-"), setOf("*", "/", "×", "÷", "%")
    )

    private fun parseBinary(b: NodeBuilder, level: Int): Node {
        if (level == levels.size) return parseUnary(b)
        var left = parseBinary(b, level + 1)
        // Looping at one level makes operators left-associative: 8 - 3 - 2 becomes (8 - 3) - 2.
        while (true) {
            val t = b.peek() ?: break
            // String tokens never act as operators, so a string whose text is + stays a value.
            if (t.type == EToken.Str || t.text !in levels[level]) break
            b.next()
            left = SuanNode(left, parseBinary(b, level + 1), t)
        }
        return left
    }

    private fun parseUnary(b: NodeBuilder): Node {
        val t = b.peek()
        // ! wraps its operand in a SuanNode with an empty SymbolNode on the left; the recursion
        // allows !!a.
        if (t != null && t.type == EToken.ysf2 && t.text == "!") {
            b.next()
            return SuanNode(SymbolNode(""), parseUnary(b), t).apply { position = t.pos }
        }
        if (t != null && t.type == EToken.jian) {
            b.next()
            val n = b.peek()
            // A minus directly before a number literal folds into the number: -5 becomes
            // NumNode(-5), which can still take postfixes.
            if (n != null && (n.type == EToken.INT || n.type == EToken.DOUBLE)) {
                b.next()
                return parsePostfix(b, number("-" + n.text, t))
            }
            // Otherwise -x becomes the subtraction 0 - x, with the 0 placed at the minus sign.
            return SuanNode(NumNode(0).apply { position = t.pos }, parseUnary(b), t)
        }
        return parsePostfix(b, parsePrimary(b))
    }

    private fun number(text: String, t: Token): NumNode {
        // Text with a dot becomes Double. Otherwise it becomes Long, narrowed to Int when it fits,
        // or Double when too long for Long: 42 gives Int, 3000000000 gives Long, and a 20-digit
        // number gives Double.
        val v: Number = if (text.contains(".")) text.toDouble() else text.toLongOrNull()?.let {
            if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it
        } ?: text.toDouble()
        return NumNode(v).apply { position = t.pos }
    }

    /**
     * Applies suffixes left to right until none follows: a.b(1)[0] becomes Obj1Node(Obj2Node(a,
     * b(1)), 0).
     */
    private fun parsePostfix(b: NodeBuilder, start: Node): Node {
        var node = start
        while (true) {
            when {
                b.isType(EToken.xiaoshudian) -> {
                    b.next()
                    val name = b.expect(EToken.KEY, "名称")
                    val right: Node = if (b.isType(EToken.zkh)) GFunNode(name.text, name).apply { pars.addAll(parseArgs(b)) }
                    else VarNode(name)
                    node = Obj2Node(node, right)
                }
                b.isType(EToken.zzkh) -> {
                    b.next()
                    b.skipLines()
                    val index = parseExpr(b)
                    b.skipLines()
                    b.expect(EToken.yzkh, "]")
                    node = Obj1Node(node, index)
                }
                b.isType(EToken.sspd) -> {
                    b.next()
                    // >> must be followed by an array literal. Its items are copied into the FORX
                    // right side, and the node takes the left side's position. The error points at
                    // the next token, or at the last token when none is left.
                    val arr = parsePrimary(b) as? ARRNode
                        ?: throw TokenException.createAtToken(">> 后应为 [..]", b.peek() ?: b.tokens.last())
                    node = FORX().also {
                        it.left = node
                        it.right.datas.addAll(arr.datas)
                        it.position = node.position
                    }
                }
                else -> return node
            }
        }
    }

    /**
     * Separators may appear around arguments, and a trailing comma before ) is accepted.
     */
    private fun parseArgs(b: NodeBuilder): List<Node> {
        val args = ArrayList<Node>()
        b.expect(EToken.zkh, "(")
        b.skipLines()
        while (!b.isType(EToken.ykh)) {
            args.add(parseExpr(b))
            b.skipLines()
            if (!b.isType(EToken.ykh)) b.expect(EToken.douhao, ",")
            b.skipLines()
        }
        b.next()
        return args
    }

    @Throws(TokenException::class)
    fun parsePrimary(b: NodeBuilder): Node {
        val t = b.next()
        return when (t.type) {
            EToken.INT, EToken.DOUBLE -> number(t.text, t)
            EToken.Str -> StrNode(t.text).apply { setStartToken(t) }
            EToken.TRUE, EToken.FALSE -> BooleanNode(t.text).apply { setStartToken(t) }
            EToken.NULL -> NULL().apply { setStartToken(t) }
            EToken.KEY -> {
                // A name directly followed by ( is a call, otherwise a variable.
                if (b.isType(EToken.zkh)) GFunNode(t.text, t).apply { pars.addAll(parseArgs(b)) }
                else VarNode(t)
            }
            EToken.zkh -> {
                b.skipLines()
                val inner = parseExpr(b)
                b.skipLines()
                b.expect(EToken.ykh, ")")
                // A parenthesized expression is kept as an unnamed GFunNode holding it as its only
                // parameter.
                GFunNode("", t).apply { pars.add(inner) }
            }
            EToken.zzkh -> {
                val arr = ARRNode()
                arr.setStartToken(t)
                b.skipLines()
                while (!b.isType(EToken.yzkh)) {
                    arr.add(parseExpr(b))
                    b.skipLines()
                    if (!b.isType(EToken.yzkh)) b.expect(EToken.douhao, ",")
                    b.skipLines()
                }
                b.next()
                arr
            }
            EToken.start -> {
                // Steps back onto the { so that parseEonBody or parseBlock can check and consume
                // it themselves.
                b.index--
                if (isEonStart(b)) parseEonBody(b) else parseBlock(b).apply { setStartToken(t) }
            }
            EToken.js -> JsNode(t)
            EToken.e2 -> E2Node(t)
            EToken.j2 -> E3Node(t)
            EToken.layout -> LayoutNode(t)
            EToken.ex -> ExNode(t)
            else -> throw TokenException.createSyntaxError(t)
        }
    }

    /** { 之后是 } 或 键: 时为键对值，否则为代码块 */
    private fun isEonStart(b: NodeBuilder): Boolean {
        // Offsets count from the { at 0, so the check starts at 1, past any separators. {} and {a:
        // 1} are EON, while {a -> ..} or {x = 1} are blocks.
        var i = 1
        while (b.isType(EToken.fenhao, i)) i++
        if (b.isType(EToken.end, i)) return true
        val k = b.peek(i)?.type
        return (k == EToken.KEY || k == EToken.Str || k == EToken.INT) && b.isType(EToken.maohao, i + 1)
    }

    private fun parseEonBody(b: NodeBuilder): EONNode {
        val t = b.expect(EToken.start, "{")
        val eon = parseEonEntries(b, EToken.end)
        eon.setStartToken(t)
        b.expect(EToken.end, "}")
        return eon
    }

    private fun parseEonEntries(b: NodeBuilder, until: EToken?): EONNode {
        val eon = EONNode()
        while (true) {
            // Leading commas and separators are skipped, so doubled commas as in a:1,,b:2 are
            // accepted.
            while (b.isType(EToken.fenhao) || b.isType(EToken.douhao)) b.next()
            if (!b.hasNext() || (until != null && b.isType(until))) break
            val key = b.next()
            // Keys may be names, strings or integers, and each is stored by its token text.
            if (key.type != EToken.KEY && key.type != EToken.Str && key.type != EToken.INT) {
                throw TokenException.createSyntaxError(key)
            }
            b.expect(EToken.maohao, ":")
            b.skipLines()
            eon.put(key.text, parseExpr(b))
            // After a value, only a comma, a separator, the closing token or end of input may
            // follow.
            if (b.hasNext() && !b.isType(EToken.douhao) && !b.isType(EToken.fenhao) && !(until != null && b.isType(until))) {
                throw TokenException.createSyntaxError(b.peek()!!)
            }
        }
        return eon
    }
}
