package cn.obsavan.apps.extend.e3.eobj

import android.text.TextUtils

/**
 * One object of a Jian script as the visual editor (e3/edit) holds it: a row, a value or a part of
 * a row. toCode gives the object's Jian source, which JianParser reads back.
 */
abstract class JianObj2 {

    /** Comment shown above the row */
    var notes = ""

    /** Object this one was taken from, when it is a reference */
    var parent: JianObj2? = null

    /** Jian source of this object, [level] being its indent depth */
    abstract fun toCode(level: Int): String

    /** Text shown on a tag; the source unless a kind shows something plainer */
    open fun toText(level: Int): String = toCode(level)

    /** Source as HTML for a TextView */
    open fun toHtml(): String = TextUtils.htmlEncode(toCode(0)).replace("\n", "<br>")

    /** [str] in a font tag of [color], for HTML tag text */
    fun colorHtml(color: String, str: String): String = "<font color='$color'>$str</font>"

    /** What is wrong with this object, or null/empty when nothing is */
    open fun getErrorTips(): String? = null

    fun changeNotes(notes: String) {
        this.notes = notes
    }

    fun tab(level: Int): String {
        val sb = StringBuilder()
        for (i in 0 until level) sb.append("    ")
        return sb.toString()
    }

    override fun toString(): String = toCode(0)
}
