/*
 * Lexer exception holding a message and a mutable position, and its companion factories build the
 * message text and take the position from an index or a Token.
 */
package cn.nr19.jian.exception

import cn.nr19.jian.token.EToken
import cn.nr19.jian.token.Token

/**
 *词法异常
 */
open class TokenException(message: String?,pos : Int) : Exception(message) {

    companion object {
        /**
         * 创建分号错误
         */
        fun createSemicolonError(i: Int, s: String): TokenException {
            return TokenException("$s;",i)
        }

        /**
         * 创建无效字符
         */
        fun createInvalidChar(c: Char, i: Int): TokenException {
            // The message shows the character and its numeric code, so 'A' appears with 65.
            return TokenException("无效字符 $c  ${c.code} ; ",i)
        }

        /**
         * 创建语法错误
         */
        fun createSyntaxError(token : Token): TokenException {
            // The position comes from token.pos, and the message shows the token's type followed
            // by its text in brackets.
            return TokenException("语法错误  ${token.type}[${token.text}] ",token.pos)
        }

        /**
         * 在记号位置创建异常
         */
        fun createAtToken(string: String, token: Token): TokenException {
            return TokenException("$string ",token.pos)
        }

        fun createBraceError(i : Int,string: String): TokenException {
            return TokenException("$string; }",i)
        }
    }

    var position : Int = pos;

}
