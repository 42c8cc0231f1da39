/*
 * Wraps the token list with the cursor index that every Parser method shares and advances. peek,
 * isType and isText look ahead by offset without moving, and give null or false past the end. next
 * and expect consume one token and throw TokenException, at endPosition when the tokens have run
 * out.
 */
package cn.nr19.jian.parser

import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.token.EToken
import cn.nr19.jian.token.Token

/**
 * 语法分析时在 Parser.tokens 上移动的读取位置
 */
class NodeBuilder(val tokens: List<Token>) {

    var index = 0

    /** 源码末尾位置，用于报“意外结束” */
    val endPosition: Int
        get() = tokens.lastOrNull()?.let { it.pos + it.text.length } ?: 0

    fun hasNext(): Boolean = index < tokens.size

    fun peek(offset: Int = 0): Token? = tokens.getOrNull(index + offset)

    fun isType(type: EToken, offset: Int = 0): Boolean = peek(offset)?.type == type

    fun isText(text: String, offset: Int = 0): Boolean = peek(offset)?.text == text

    @Throws(TokenException::class)
    fun next(): Token {
        if (!hasNext()) throw TokenException("语法错误 意外结束", endPosition)
        return tokens[index++]
    }

    /** 下一个必须是 type，否则报语法错误 */
    @Throws(TokenException::class)
    fun expect(type: EToken, what: String): Token {
        val t = peek() ?: throw TokenException("缺少 $what", endPosition)
        // A wrong type is reported at the found token, with its text in the message; the cursor
        // moves only on success.
        if (t.type != type) throw TokenException.createAtToken("缺少 $what ，却是 ${t.text}", t)
        index++
        return t
    }

    /** 跳过换行与分号 */
    fun skipLines() {
        while (isType(EToken.fenhao)) index++
    }

    companion object {
        @JvmStatic
        fun build(parser: Parser): NodeBuilder = NodeBuilder(parser.tokens)
    }
}
