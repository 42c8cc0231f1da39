/*
 * A lexer token made of a type, a start position and text that grows one character at a time. put
 * always appends, while pkey and pn append only when the type is KEY or PN, respectively. This
 * lets a caller try to extend the current token and learn from the result whether the character
 * was taken.
 */
package cn.nr19.jian.token

class Token {
    var type: EToken = EToken.NONE
    var pos = 0
    /**
     * 累积的字符串
     */
    var text: String = ""

    constructor(type:EToken,c:Char,position:Int){
        this.type = type
        this.text = "$c"
        this.pos = position
    }

    constructor(type:EToken,str:String,position:Int){
        this.type = type
        this.text = str
        this.pos = position
    }

    constructor()

    fun put(c: Char){
        text += c
    }

    /**
     * For example, a KEY token "ab" given pkey('c') becomes "abc" and returns true. A token of any
     * other type returns false and keeps its text.
     */
    fun pkey(c:Char):Boolean{
        val b = type == EToken.KEY
        if(b){
            put(c)
        }
        return b
    }

    fun pn(c:Char):Boolean{
        val b = type == EToken.PN
        if(b){
            put(c)
        }
        return b
    }

    /**
     * This prints as type(text), for example "KEY(abc)".
     */
    override fun toString(): String {
        return "$type($text)"
    }
}
