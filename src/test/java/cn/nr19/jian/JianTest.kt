/*
 * Runs Jian programs end to end through Jian.evalCode, each with a fresh JianLei. The tests check
 * the result of a program with variables, a function, a loop and a branch, and that the parser's
 * printed tree parses back unchanged. They also check that 0.0 converts to false and how a syntax
 * error reports its position.
 */
package cn.nr19.jian

import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian.parser.Parser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class JianTest {

    private val program = """
        变量 总 = 0
        变量 文 = ""
        功能 平方(x){
            返回 x * x
        }
        循环(1 .. 4){ i ->
            如果(i % 2 == 0){
                总 = 总 + 平方(i)
            }否则{
                文 = 文 + i + ","
            }
        }
        返回 文 + 总
    """.trimIndent()

    @Test
    fun programWithVariablesFunctionIfAndLoopBuildsString() {
        // Over i = 1..4, the odd values 1 and 3 append "1,3," and the even values 2 and 4 add 4 +
        // 16 = 20 to the total, giving "1,3,20".
        assertEquals("1,3,20", Jian.evalCode(program, JianLei(), null))
        // The printed tree parses back to the same tree
        val code = Parser.parse(program, true).toStr(0)
        // Comparing the printed forms checks that toStr output parses again and prints
        // identically.
        assertEquals(code, Parser.parse(code, true).toStr(0))
    }

    @Test
    fun zeroDecimalConvertsToFalse() {
        assertEquals(false, Jian.evalCode("返回 到逻辑(0.0)", JianLei(), null))
    }

    @Test
    fun syntaxErrorIsReportedWithItsPosition() {
        var error = ""
        Jian.evalCode("变量 a = 1\n变量 b = a +* 2", JianLei(), object : OnJianParserListener {
            override fun onError(msg: String) {
                error = msg
            }
        })
        assertTrue(error, error.contains("第2行 第11列\n变量 b = a +* 2\n          ^"))
    }
}
