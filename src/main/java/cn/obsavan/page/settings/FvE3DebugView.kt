/*
 * A debug console view that runs script text against one task scope and prints the scope's errors
 * and logs as HTML in a full-size TextView. runCode moves itself off the main thread and evaluates
 * the code with ListenVisitor. Failures go through the scope's error handler. It then logs the
 * elapsed time and the names of the scope's variables, functions and listeners. Output builds up
 * in tt, and each handler call re-renders the whole buffer on the activity thread.
 */
package cn.obsavan.page.settings

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.widget.RelativeLayout
import android.widget.TextView
import app.parse.E3Parser
import app.parse.E3Lexer
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.e3.run.ERunManager
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptCall
import cn.obsavan.apps.extend.script.app.ScriptFunction
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ConsoleErrorListener
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer

@SuppressLint("ViewConstructor")
class FvE3DebugView(context: Context) : RelativeLayout(context) {
    var TT : TextView = TextView(context)
    /**
     * HTML source of TT; it grows across runs because nothing here clears it.
     */
    var tt = StringBuilder()

    /**
     * Every runCode call on this view reuses the same task data and scope.
     */
    val taskData = ERunManager.getTaskData(-5L)

    val data = taskData.createScope(AppData.tmpPath, object : EvalVisitor.ErrorHandler(){
        override fun onError(e: E3Exception) {
            // Newlines become <br> because Html.fromHtml folds raw newlines into spaces.
            App.runOnActivity { tt.append("<font color='#B00020'>${e.toString().replace("\n","<br>")}</font>").append("<br>") ; TT.text  = Html.fromHtml(tt.toString()) }
        }

        override fun logAt(t: Int, name: String, msg: String) {
            App.runOnActivity { tt.append(name.replace("\n","<br>")).append("<br>") ; TT.text  = Html.fromHtml(tt.toString()) }
        }
    })

    fun runCode(code : String) {
        // Re-posts itself to the fixed worker thread and returns so evaluation never blocks the
        // UI; the reposted call passes this check.
        if (DimenUtils.isMainThread()) {
            App.runOnFixedThread { this.runCode(code) }
            return
        }

        val t = System.currentTimeMillis()
        val mg = DimenUtils.dp2px(20)
        val mgv = DimenUtils.dp2px(50)
        (TT.layoutParams as LayoutParams).setMargins(mg, mgv, mg, mgv)

        val err = object : ConsoleErrorListener() {
            override fun syntaxError(
                recognizer: Recognizer<*, *>?, offendingSymbol: Any?,
                line: Int, charPositionInLine: Int, msg: String, e: RecognitionException?
            ) {
                val m = "<font color='#DD001B'>出错: "+ line + ':' + charPositionInLine + ' ' + msg+"</font>"
                data.listener!!.logAt(-5, m)
            }
        }

        val cs = E3Lexer(ANTLRInputStream(code))
        val e3 = E3Parser(CommonTokenStream(cs))
        e3.addErrorListener(err)

        val v = ListenVisitor(data)
        // E3Exceptions go straight to onError, and any other exception is wrapped with code -1, so
        // the summary below is still logged after a failure.
        try{
            v.evalScript(code)
        } catch (e: E3Exception){
            data.listener!!.onError(e)
        }catch (e:Exception){
            data.listener!!.onError(E3Exception(-1,"未知错误 ${e}"))
        }

        data.listener!!.logAt(LEVEL, "\n\n\n---------------------")
        data.listener!!.logAt(LEVEL, "完毕 : ${System.currentTimeMillis() - t}ms")

        // With variables a and b in scope this reads "变量 2 : a  b  ".
        var s = "变量 ${data.variables.size} : "
        for(e in data.variables.keys){
            s += "$e  "
        }
        data.listener!!.logAt(LEVEL, s)

        s = "功能 ${data.functions.size} : "
        for(e in data.functions){
            s += "${e.name} "
        }
        data.listener!!.logAt(LEVEL, s)

        s = "监听 ${data.functionMap.size} : "
        for(e in data.functionMap.keys){
            s += "$e  "
        }
        data.listener!!.logAt(LEVEL, s)

        data.listener!!.logAt(LEVEL, "---------------------\n\n\n")
    }

    // Registers the function passed to "监听" in the scope instead of evaluating the call
    class ListenVisitor(data : LocalScope) :  EvalVisitor(data,false) {
        /**
         * Every "监听" call yields "" and never reaches super; it registers only with exactly two
         * args whose second is a ScriptFunction.
         */
        override fun evaluate(fn: ScriptCall): Any {
            if (fn.name == "监听") {
                if (fn.args.size == 2) {
                    val et = fn.args[1]
                    if (et is ScriptFunction) scope.registerFunction(et)
                }
                return ""
            }
            return super.evaluate(fn)
        }
    }

    companion object {
        /**
         * Level passed with every summary line runCode logs.
         */
        const val LEVEL = 0
    }

    init {
        TT.setTextSize(16f)
        TT.setTextColor(App.getColor2(R.color.kuanlv))
        addView(TT,-1,-1)
        // Setting a listener makes TT clickable, so taps on the log are consumed here.
        TT.setOnClickListener { }

        this.setBackgroundColor(App.getColor2(R.color.back))
    }


}
