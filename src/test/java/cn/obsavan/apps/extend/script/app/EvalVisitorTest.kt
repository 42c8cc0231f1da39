package cn.obsavan.apps.extend.script.app

import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.e3.run.ERunManager
import cn.obsavan.ativitity.startAtHome
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

// The E3 runtime as the app runs a script (ERunManager.runScript, HomePage's swipe scripts): values,
// functions, branches and loops, and a syntax error with its line and column.
@RunWith(RobolectricTestRunner::class)
class EvalVisitorTest {

    private val errors = ArrayList<E3Exception>()
    private val handler = object : EvalVisitor.ErrorHandler() {
        override fun onError(e: E3Exception) { errors.add(e) }
    }

    private fun run(code: String) = ERunManager.runScript(0f, 0f, code, handler)

    @Test
    fun aScriptGivesItsValueAndASyntaxErrorItsPosition() {
        startAtHome()
        val code = "变量 n = 0\n功能 加(x, y) {\n  返回 x + y\n}\n循环(1 .. 4){ i ->\n  n = 加(n, i * 2)\n}\n" +
            "若 (n > 100) {\n  返回 \"大\"\n} 否则 {\n  返回 \"和:\" + n\n}"
        assertEquals("和:20", run(code).toString())
        assertEquals(emptyList<E3Exception>(), errors)

        val e = runCatching { run("变量 a = 1\n变量 = 2") }.exceptionOrNull()
        assertTrue("$e", e is E3Exception && e.toString().contains("2:3"))
    }

    @Test
    fun textMethodsThatTakeCharSequenceRun() {
        startAtHome()
        assertEquals("a+b+c", run("变量 s = \"a-b-c\"\n返回 s.replace(\"-\", \"+\")"))
        assertEquals(true, run("变量 s = \"abc\"\n返回 s.contains(\"bc\")"))
        assertEquals(emptyList<E3Exception>(), errors)
    }

    @Test
    fun aReturnInsideALoopEndsTheFunction() {
        startAtHome()
        val code = "功能 找() {\n  循环(1 .. 4){ i ->\n    若 (i > 1) {\n      返回 i\n    }\n  }\n  返回 0\n}\n返回 找()"
        assertEquals(2, run(code))
        assertEquals(emptyList<E3Exception>(), errors)
    }

    @Test
    fun aScriptEndingInAnExpressionGivesItsValue() {
        startAtHome()
        assertEquals(6, run("变量 a = 2\na * 3"))
    }

    // A 开关 from a script's layout is turned on and off by its 开启/关闭 calls.
    @Test
    fun aScriptTurnsASwitchOnAndOff() {
        startAtHome()
        assertEquals(true, run("变量 k = <布局>开关</布局>\nk.开启()\n返回 k.选中"))
        assertEquals(false, run("变量 k = <布局>开关</布局>\nk.开启()\nk.关闭()\n返回 k.选中"))
        assertEquals(emptyList<E3Exception>(), errors)
    }

    // A RadioButton from a script's layout keeps a size it does not apply itself in its config.
    @Test
    fun aScriptsRadioButtonKeepsItsSize() {
        startAtHome()
        assertEquals(50, run("变量 r = <布局>RadioButton.宽度(50)</布局>\n返回 r.宽度"))
        assertEquals(emptyList<E3Exception>(), errors)
    }

    // A fetch that fails (here a page the server does not have) is an error of the script at once,
    // not a 20-second wait that gives "".
    @Test
    fun aFailedFetchIsAnError() {
        startAtHome()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
        try {
            val start = System.currentTimeMillis()
            assertEquals(-1, run("返回 读源码({地址:\"http://127.0.0.1:${server.address.port}/missing\"})"))
            assertEquals(-2, errors.single().log.code)
            assertTrue(System.currentTimeMillis() - start < 10000)
        } finally {
            server.stop(0)
        }
    }
}
