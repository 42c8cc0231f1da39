/*
 * Parses E3 source for a KrE3VList and reports syntax errors in the list's empty view. When
 * invoked off the main thread, it records the code and reposts a fresh task through
 * App.runWhenReady. On the main thread it clears the error text, then queues lexing, parsing and a
 * CodeVisitor pass with a SyntaxErrorListener attached. Before parsing, it logs the hidden tokens
 * to the left of each token.
 */
package cn.obsavan.apps.extend.kr.notes

import android.annotation.SuppressLint
import android.widget.TextView

import app.parse.E3Parser
import app.parse.E3Lexer

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.app.e3.exception.ReturnException
import cn.obsavan.utils.DimenUtils

import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.Token

class RenderTask(
    private val host: KrE3VList,
    private val str:String,
) : () -> Unit {
    @SuppressLint("SetTextI18n")
    override fun invoke() {
        // CODE is set before the thread check, so it holds the latest source even when the work is
        // reposted.
        host.CODE=str
        if (!DimenUtils.isMainThread()) {
            App.runWhenReady(RenderTask(host,str))
            return
        }
        // Depends on KrE3VList having inflated its empty view as a TextView.
        val e = host.emptyView as TextView
        e.text = ""

        try {
            val syntaxListener = SyntaxErrorListener(e,host)
            App.runWhenReady {
                val lexer2 = E3Lexer(ANTLRInputStream(str))
                val tokens: CommonTokenStream = CommonTokenStream(lexer2)
                val tokenList: List<Token> = tokens.tokens
                for (i in tokenList) {
                    // tokens on channel 2 are skipped
                    if (i.channel == 2) {
                        continue
                    }
                    // ANTLR returns null rather than an empty list when there are no hidden
                    // tokens, hence the null-or-empty check.
                    val hideF: List<Token> = tokens.getHiddenTokensToLeft(i.tokenIndex)
                    if (!hideF.isNullOrEmpty()) {
                        for (i2 in hideF) {
                            App.logArgs("cc", i2.text)
                        }
                    }
                }
                val parser  = E3Parser(tokens)
                parser.addErrorListener(syntaxListener)
                try {
                    // The full name selects the package-level CodeVisitor, not KrE3VList's inner
                    // CodeVisitor.
                    cn.obsavan.apps.extend.kr.notes.CodeVisitor().visitChildren(parser.root())
                } catch (e: ReturnException) {
                    e.any
                }
            }

        } catch (ex: E3Exception) {
            ex.printStackTrace()
            // Marks the list as failed and puts the exception text into the empty view's message.
            host.error = true
            e.text = "语法解析错误无法图示化，请转到代码编辑模式排除错误！$ex"
        }
    }
}
