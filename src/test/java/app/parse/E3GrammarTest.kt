/*
 * Drives the E3Lexer and E3Parser directly and checks the shapes of the parse tree for variables,
 * function definitions, if-else chains, operator precedence and layout blocks. Syntax errors are
 * collected by line number through a replacement error listener instead of being printed. A test
 * can then assert both an empty list and the exact line of a failure. The one errors list is
 * shared by every parse in the test, so each assertion sees all errors recorded so far.
 */
package app.parse

import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.BaseErrorListener
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class E3GrammarTest {

    private fun parse(code: String, errorLines: MutableList<Int>): E3Parser.RootContext {
        val parser = E3Parser(CommonTokenStream(E3Lexer(ANTLRInputStream(code))))
        // Removing the default console listener leaves only the collecting one, so errors are
        // recorded and not printed.
        parser.removeErrorListeners()
        parser.addErrorListener(object : BaseErrorListener() {
            override fun syntaxError(r: Recognizer<*, *>?, o: Any?, line: Int, col: Int, msg: String?, e: RecognitionException?) {
                errorLines.add(line)
            }
        })
        return parser.root()
    }

    @Test
    fun scriptParsesIntoTheRulesEvalVisitorVisits() {
        val errors = ArrayList<Int>()
        val code = "变量 a = 5\n变量 s = \"结果:\"\n功能 加(x, y) {\n  返回 x + y\n}\n" +
            "若 (a * 2 + 1 > 10) {\n  返回 s + 加(a, 1)\n} 否则 {\n  返回 \"小\"\n}"
        val lines = parse(code, errors).stat().jumpStat()
        assertEquals(emptyList<Int>(), errors)
        assertEquals(4, lines.size)
        assertEquals("a", lines[0].varDef().KEY().text)
        assertEquals("加", lines[2].funParamsDef().getToken(E3Parser.KEY, 0).text)
        val ifChain = lines[3].ifStat() as E3Parser.IfChainContext
        assertEquals(2, ifChain.stat().size)
        val cond = ifChain.ifx(0) as E3Parser.CompareContext
        assertTrue(cond.suan(0) is E3Parser.AddContext)
        // The Add node holds a Mul node as its left operand, which shows that * binds tighter than
        // + in a * 2 + 1.
        assertTrue((cond.suan(0) as E3Parser.AddContext).suan(0) is E3Parser.MulContext)
        // the token types EvalVisitor reads by number
        assertEquals(listOf(37, 39, 47, 48, 54, 66),
            listOf(E3Parser.GT, E3Parser.LOGIC, E3Parser.BREAK, E3Parser.CONTINUE, E3Parser.NULL, E3Parser.KEY))

        // a layout line's level is its count of '>' (two for ">>")
        val layout = parse("界面 = <布局>线性面板.宽度(-1)\n>按钮.文本(\"x\")\n>>文本框</布局>", errors)
            .stat().jumpStat(0).assign().zhi().layout()
        // A layout rule's level is its number of GT tokens: the first rule has none (0), ">" gives
        // 1 and ">>文本框" gives 2.
        assertEquals(listOf(0, 1, 2), layout.layoutrule().map { it.getTokens(E3Parser.GT).size })
        assertEquals(emptyList<Int>(), errors)

        parse("变量 a = 1\n变量 = 2", errors)
        assertEquals(listOf(2), errors)
    }
}
