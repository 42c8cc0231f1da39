/*
 * Holds a raw text fragment, optionally tagged "js" or "e2", stored under the single key "值".
 * toStr wraps tagged text in matching <tag>…</tag> delimiters after passing it through
 * escapeDelimiter with the closing tag, and emits untagged text as is. toEex stores that rendered
 * form, but pEex puts the stored string into text with an empty tag, so a tagged node reloads as
 * untagged text that includes its delimiters.
 */
package app.script.ast

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.toolutils.escapeDelimiter

/*
 "值"
 */
class RawTextNode(
        var tag: String = "",
        var text: String = "",
        notes: String = "") : ScriptNode() {

    /**
     * Builds an untagged node.
     */
    constructor(text: String) : this("", text)

    override fun pEex(obj: EONObject) {
        tag = ""
        text = obj.getStr("值") ?: ""
    }

    override fun toEex(obj: EONObject) {
        obj.put("值", this.toStr(0))
    }

    override fun toStr(i: Int, tabStr: String): String {
        // Any tag other than "js" or "e2" falls to the else branch and is emitted without
        // delimiters.
        val builder = when (tag) {
            "js" -> {
                val builder = StringBuilder("$tabStr<js>")
                val end = "</js>"
                builder.append(text.escapeDelimiter(end))
                builder.append(end)
                builder
            }
            "e2" -> {
                val builder = StringBuilder("$tabStr<e2>")
                val end = "</e2>"
                builder.append(text.escapeDelimiter(end))
                builder.append(end)
                builder
            }
            else -> {
                StringBuilder("$tabStr$text")
            }
        }

        return builder.toString()
    }

    override fun toHtmlStr(): String {
        if (tag.isEmpty()) {
            val c2 = toStr(0)
            // Whitespace-only output is returned without the font wrapper.
            if (c2.trim().isEmpty()) {
                return c2
            }

            return StringBuilder("<font color='")
                    .append("#3385ff")
                    .append("'>").append(c2).append("</font>")
                    .toString()
        } else {
            var c = toStr(0)
            // Tagged output longer than 55 characters is cut to its first 50 plus "...", so 60
            // characters become 53; lengths from 51 to 55 are kept whole.
            if (c.length > 55) {
                c = "${c.substring(0, 50)}..."
            }

            if (c.trim().isEmpty()) {
                return c
            }

            return StringBuilder("<font color='")
                    .append("#dd001b")
                    .append("'>").append(c).append("</font>")
                    .toString()
        }
    }
}
