/*
 * Raises each ANTLR syntax error as an E3Exception with code -5 and a line:column message,
 * replacing the base class's console printing.
 */
package cn.obsavan.apps.extend.e3.run

import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import org.antlr.v4.runtime.ConsoleErrorListener
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer

class SyntaxErrorListener : ConsoleErrorListener() {
    override fun syntaxError(recognizer: Recognizer<*, *>?, offendingSymbol: Any?, line: Int, charPositionInLine: Int, msg: String, e: RecognitionException?) {
        throw E3Exception(-5, "语法错误 \n$line:$charPositionInLine $msg")
    }
}
