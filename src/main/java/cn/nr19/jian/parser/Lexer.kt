/*
 * Scans the source left to right in one pass and produces Tokens that record their type, text and
 * start offset for error reporting. Branch order in the loop settles ambiguous characters:
 * statement separators come before whitespace, comments before the slash operator, and number
 * literals before names. Then come raw tag blocks, names, and finally two- and one-character
 * symbols. An unterminated string, comment or tag, or an unknown character, raises TokenException
 * at that offset.
 */
package cn.nr19.jian.parser

import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.token.EToken
import cn.nr19.jian.token.Token

/**
 * Jian 词法分析：把源码切成 Token。
 *
 * - 名称（中文、字母、数字、下划线）为 KEY，关键字有自己的类型（变量 功能 如果 ...）
 * - 或、且 总是单独成词，可直接写在两个名称之间（a或b）
 * - "..." 为 Str（已去掉转义），数字为 INT/DOUBLE
 * - <js> <e2> <简> <布局> <ex> 标签的原文为 js/e2/j2/layout/ex，标签内 \</x> 表示 </x>
 * - 换行与 ; 都是 fenhao；// 行注释丢弃，块注释为 zhushi
 * - 引用、继承 之后到行尾的原文为一个 Str
 */
class Lexer {

    /**
     * Keywords match whole words only, so "否则如果" becomes one ElseIf token because the name scan
     * reads the full run before the lookup.
     */
    private val keywords = mapOf(
        "变量" to EToken.VAR, "功能" to EToken.FUN, "事件" to EToken.EVENT,
        "如果" to EToken.IF, "否则如果" to EToken.ElseIf, "否则" to EToken.ELSE,
        "判断" to EToken.WHEN, "循环" to EToken.FOR, "返回" to EToken.RETURN,
        "跳出" to EToken.BREAK, "跳过" to EToken.CONTINUE, "引用" to EToken.IMPORT,
        "继承" to EToken.IN, "真" to EToken.TRUE, "假" to EToken.FALSE, "空" to EToken.NULL,
        "或" to EToken.huo, "且" to EToken.qie
    )

    private val tags = listOf("js" to EToken.js, "e2" to EToken.e2, "简" to EToken.j2,
        "布局" to EToken.layout, "ex" to EToken.ex)

    private fun isNameChar(c: Char): Boolean =
        c == '_' || c.isLetterOrDigit() || c in '\u4e00'..'\u9fa5'

    @Throws(TokenException::class)
    fun tokenize(code: String): List<Token> {
        val tokens = ArrayList<Token>()
        var i = 0
        val n = code.length
        while (i < n) {
            val c = code[i]
            when {
                // This is tested before whitespace because '\n' is whitespace too; otherwise line
                // breaks would be skipped instead of ending statements.
                c == '\n' || c == ';' -> {
                    tokens.add(Token(EToken.fenhao, c, i))
                    i++
                }
                c.isWhitespace() -> i++
                code.startsWith("//", i) -> {
                    // Stops at the newline without consuming it, so a line ending in a comment
                    // still ends its statement.
                    while (i < n && code[i] != '\n') i++
                }
                code.startsWith("/*", i) -> {
                    val end = code.indexOf("*/", i + 2)
                    if (end < 0) throw TokenException("注释未结束", i)
                    tokens.add(Token(EToken.zhushi, code.substring(i + 2, end).trim(), i))
                    i = end + 2
                }
                // Either quote character may open a string, and only the same character closes it.
                // \n, \r and \t decode to control characters, and any other escaped character is
                // kept as it is, so \" gives " and \\ gives \. A missing closing quote reports the
                // string's start.
                c == '"' || c == '\'' -> {
                    val start = i
                    val sb = StringBuilder()
                    i++
                    while (true) {
                        if (i >= n) throw TokenException("文本缺少结束引号", start)
                        val ch = code[i]
                        if (ch == c) break
                        if (ch == '\\' && i + 1 < n) {
                            i++
                            sb.append(when (val e = code[i]) {
                                'n' -> '\n'
                                'r' -> '\r'
                                't' -> '\t'
                                else -> e
                            })
                        } else sb.append(ch)
                        i++
                    }
                    // Skips the closing quote.
                    i++
                    tokens.add(Token(EToken.Str, sb.toString(), start))
                }
                c.isDigit() -> {
                    val start = i
                    while (i < n && code[i].isDigit()) i++
                    var type = EToken.INT
                    // A dot becomes part of the number only when a digit follows it: "3.14" is
                    // DOUBLE, while "3..5" gives INT "3" followed by the ".." range token. A
                    // leading minus is not part of the literal and becomes its own jian token.
                    if (i + 1 < n && code[i] == '.' && code[i + 1].isDigit()) {
                        type = EToken.DOUBLE
                        i++
                        while (i < n && code[i].isDigit()) i++
                    }
                    tokens.add(Token(type, code.substring(start, i), start))
                }
                // The opening tag must match exactly, such as "<js>". Text up to the matching
                // close tag is kept raw, and a backslash before the close tag keeps it as content,
                // so "<js>a\</js>b</js>" yields "a</js>b".
                c == '<' && tags.any { code.startsWith("<${it.first}>", i) } -> {
                    val (name, type) = tags.first { code.startsWith("<${it.first}>", i) }
                    val start = i
                    val close = "</$name>"
                    // Skips "<", the tag name and ">".
                    i += name.length + 2
                    val sb = StringBuilder()
                    while (true) {
                        if (i >= n) throw TokenException("<$name> 缺少 $close", start)
                        if (code.startsWith("\\$close", i)) {
                            sb.append(close)
                            // Skips the backslash together with the close tag.
                            i += close.length + 1
                        } else if (code.startsWith(close, i)) {
                            i += close.length
                            break
                        } else {
                            sb.append(code[i])
                            i++
                        }
                    }
                    tokens.add(Token(type, sb.toString(), start))
                }
                // 或 and 且 are split out even in the middle of a run of name characters, and the
                // name loop below stops at them, so "a或b" gives KEY a, huo, KEY b.
                c == '或' || c == '且' -> {
                    tokens.add(Token(keywords["$c"]!!, c, i))
                    i++
                }
                isNameChar(c) -> {
                    val start = i
                    while (i < n && isNameChar(code[i]) && code[i] != '或' && code[i] != '且') i++
                    val word = code.substring(start, i)
                    val type = keywords[word] ?: EToken.KEY
                    tokens.add(Token(type, word, start))
                    // The rest of the line after 引用 or 继承, up to a newline or ;, is trimmed into
                    // one Str. i stops at the terminator, so the terminator still becomes a
                    // fenhao.
                    if (type == EToken.IMPORT || type == EToken.IN) {
                        // 路径为到行尾（或 ;）的原文
                        val end = code.indexOfAny(charArrayOf('\n', ';'), i).let { if (it < 0) n else it }
                        tokens.add(Token(EToken.Str, code.substring(i, end).trim(), i))
                        i = end
                    }
                }
                else -> {
                    // Two-character symbols are tried first, so "<=" is one ysf token rather than
                    // "<" and "="; "+=", "-=", "*=" and "/=" become dengyu tokens for compound
                    // assignment.
                    val two = if (i + 1 < n) code.substring(i, i + 2) else ""
                    val t = when (two) {
                        "==", "!=", "<=", ">=", "&&", "||" -> Token(EToken.ysf, two, i)
                        "+=", "-=", "*=", "/=" -> Token(EToken.dengyu, two, i)
                        "->" -> Token(EToken.IS, two, i)
                        ".." -> Token(EToken.FOR1, two, i)
                        ".<" -> Token(EToken.FOR2, two, i)
                        ">>" -> Token(EToken.sspd, two, i)
                        else -> null
                    }
                    if (t != null) {
                        tokens.add(t)
                        i += 2
                        continue
                    }
                    // Single characters map to token types, so '!' alone is ysf2 while "!=" was
                    // already taken above. Any other character raises TokenException at its
                    // offset.
                    val type = when (c) {
                        '(' -> EToken.zkh
                        ')' -> EToken.ykh
                        '[' -> EToken.zzkh
                        ']' -> EToken.yzkh
                        '{' -> EToken.start
                        '}' -> EToken.end
                        '+' -> EToken.jia
                        '-' -> EToken.jian
                        '*', '/', '×', '÷', '%', '!' -> EToken.ysf2
                        '<', '>' -> EToken.ysf
                        '=' -> EToken.dengyu
                        '.' -> EToken.xiaoshudian
                        ':' -> EToken.maohao
                        ',' -> EToken.douhao
                        else -> throw TokenException.createInvalidChar(c, i)
                    }
                    tokens.add(Token(type, c, i))
                    i++
                }
            }
        }
        return tokens
    }
}
