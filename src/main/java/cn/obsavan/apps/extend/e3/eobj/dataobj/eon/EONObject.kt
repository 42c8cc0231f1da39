/*
 * Holds an ordered key-to-value record of EON values and converts it from EON text and back. The
 * string constructor runs EONLexer and EONParser and lets EONVisitor fill this object, with nested
 * objects, arrays, numbers, booleans and embedded code values built in visitZhi; visitFun splits a
 * function's parameters and body by scanning its text. Scripts work on the record through run, and
 * Kotlin callers through typed getters that convert other types only when asked to. toString
 * writes the record back using quote, and putting null removes a key, so the map holds no nulls.
 */
package cn.obsavan.apps.extend.e3.eobj.dataobj.eon

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.script.app.ScriptCall
import cn.obsavan.utils.Utils
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj
import cn.obsavan.apps.extend.eon.eonobj.EonFun
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import eonparser.EONBaseVisitor
import eonparser.EONLexer
import eonparser.EONParser
import com.chad.library.adapter.base.entity.MultiItemEntity
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream
import org.apache.commons.lang3.StringEscapeUtils

class EONObject: MultiItemEntity {
    /**
     * The property getter would also compile to getDatas() and clash with the getDatas function
     * below, so its JVM name is changed; the map's insertion order is the order in which toString
     * writes the entries.
     */
    @get:JvmName("datasMap")
    val datas = LinkedHashMap<String,Any>()

    constructor()

    constructor(obj: LinkedHashMap<String,Any>){
        // putAll copies only the entries, so nested EONObject and EONArray values stay shared with
        // the source.
        datas.putAll(obj)
    }

    constructor(eons: EONObject) {
        datas.putAll(eons.datas)
    }

    constructor(str: String) {
        var src = str
        // drop a leading byte order mark
        if(src.startsWith("\uFEFF")){
            src = src.substring(1)
        }
        val lexer = EONLexer(ANTLRInputStream(src))
        val tokenStream = CommonTokenStream(lexer)
        val parser = EONParser(tokenStream)
        val vis = EONVisitor(this)
        vis.visit(parser.prog())
    }

    fun run(data: ScriptCall): Any {
        // Any case that does not return, whether from a wrong argument count or an unknown name,
        // ends with the empty string below.
        when(data.name) {
            "设", "设置" -> {
                if(data.args.size==2) {
                    // The key is taken as text, and a null value removes the key through put.
                    put(data.args[0].toString(), data.args[1])
                    return true
                }
            }
            "取","读"->{
                if(data.args.size==1) {
                    // Keys are Strings, so an argument that is not text finds nothing and throws
                    // just like a missing key.
                    val v = datas[data.args[0]]
                    if(v==null) {
                        throw E3Exception(-1, "未定义键 ${data.args[0]}")
                    }
                    return v
                }
            }
            "取所有键"->{
                val list = EONArray()
                for(v in datas){
                    list.datas.add(v.key)
                }
                return list
            }
            "成员是否存在"->{
                if(data.args.size==1){
                    return datas.containsKey(data.args[0])
                }
            }
            "删除"->{
                if(data.args.size==1){
                    datas.remove(data.args[0])
                    return true
                }
            }
            "成员数"->{
                return datas.size
            }
            "到文本"->{
                return this.toString()
            }
        }
        return ""
    }


    fun toString(dakuohao: Boolean, isN: Boolean = false, jumpNull: Boolean = false): String {
        val sb = StringBuilder()
        for (v in datas) {
            // A value that is this object itself ends the walk and returns the text built so far,
            // without braces.
            if(v.value == this){
                App.log("什么神仙操作  自己赋值给自己？？？")
                return sb.toString()
            }

            // skip empty values: "", 0, 0f and false
            if(jumpNull && (v.value==null ||((v.value is String&& (v.value as String).isEmpty()) ||(v.value is Int && (v.value as Int)==0) || (v.value is Float && (v.value as Float)==0.0f) || (v.value is Boolean &&(v.value as Boolean)==false)  ))) {
                continue
            }

            sb.append(v.key)
            sb.append(":")
            sb.append(quote(v.value))
            if(isN) sb.append("\n") else sb.append(",")
        }
        // Removes the trailing separator: entries a to 1 and b to 2 build "a:1,b:2," which becomes
        // a:1,b:2, and is wrapped as {a:1,b:2} when dakuohao is true.
        if (sb.length > 1) {
            sb.delete(sb.length - 1, sb.length)
        }

        return if (dakuohao) {
            "{$sb}"
        } else {
            sb.toString()
        }
    }

    fun boolear(key: String, def: Boolean): Boolean {
        return getBoolear(key) ?: def
    }

    operator fun get(key: String): Any? {
        return if (!has(key)) null else datas[key]
    }

    fun getArrayObj(key: String): EONArray? {
        val raw = datas[key] ?: return null
        return if (raw is EONArray) raw else null
    }

    /**
     * An Int counts as true only when it is 1, so 2 reads as false; other types give null unless
     * qiangzhi is set, and then only the exact text "true" is true.
     */
    fun getBoolear(key: String, qiangzhi: Boolean = false): Boolean? {
        val raw = datas[key] ?: return null
        if (raw is Boolean) {
            return raw
        }
        if (raw is Int) {
            return raw == 1
        }
        if (!qiangzhi) {
            return null
        }
        return raw.toString() == "true"
    }

    fun getDatas(): LinkedHashMap<String,Any> {
        return datas
    }

    fun getEONObj(key: String): EONObject? {
        val raw = datas[key] ?: return null
        return if (raw is EONObject) raw else null
    }

    /**
     * An Int is widened to Float; with qiangzhi the value's text is parsed instead, and text that
     * is not a number makes toFloat throw NumberFormatException.
     */
    fun getFloat(key: String, qiangzhi: Boolean = false): Float? {
        val raw = datas[key] ?: return null
        if (raw is Float) {
            return raw
        }
        if (raw is Int) {
            return raw.toFloat()
        }
        if (!qiangzhi) {
            return null
        }
        return raw.toString().toFloat()
    }

    /**
     * Float and Double values are truncated toward zero, so 2.9 gives 2 and -2.9 gives -2; a Long,
     * which visitZhi produces for numbers beyond the Int range, gives null unless qiangzhi passes
     * it to Utils.toInt.
     */
    fun getInt(key: String, qiangzhi: Boolean = false): Int? {
        val raw = datas[key] ?: return null
        if (raw is Int) {
            return raw
        }
        if (raw is Float) {
            return raw.toInt()
        }
        if (raw is Double) {
            return raw.toInt()
        }
        if (!qiangzhi) {
            return null
        }
        return Utils.toInt(raw)
    }

    /**
     * The item type for the multi-item entity comes from the styleType key and is 0 when that key
     * is missing or not numeric.
     */
    override val itemType: Int
        get() {
            return getInt("styleType") ?: 0
        }

    /**
     * With qiangzhi any value is converted through toString, so a nested object comes back as its
     * EON text.
     */
    fun getStr(key: String, qiangzhi: Boolean = false): String? {
        val raw = datas[key] ?: return null
        if (raw is String) {
            return raw
        }
        if (qiangzhi) {
            return raw.toString()
        }
        return null
    }

    fun has(key: String): Boolean {
        return datas.containsKey(key)
    }

    fun int(key: String, def: Int): Int {
        return getInt(key) ?: def
    }

    operator fun set(key: String, v: Any?) {
        put(key, v)
    }

    /**
     * A null value deletes the key, so set(key, null) and the script set command both remove
     * entries.
     */
    fun put(key: String, v: Any?): EONObject {
        if (v == null) {
            datas.remove(key)
        } else {
            datas[key] = v
        }
        return this
    }

    fun str(key: String, def: String): String {
        return getStr(key) ?: def
    }

    override fun toString(): String {
        return toString(true)
    }

    companion object {
        /**
         * Strips s from both ends of value. With a double quote, Java escapes are undone, so a
         * backslash-n becomes a newline; with any other delimiter, only a backslash followed by s
         * turns back into s, so 'it\'s' gives it's.
         */
        fun unwrap(value: String, s: String): String {
            if (value.length == s.length) {
                return ""
            }
            val substring = value.substring(s.length, value.length - s.length)
            return if (s == "\"") {
                StringEscapeUtils.unescapeJava(substring)
            } else substring.replace("\\" + s, s)
        }

        fun valueToString(t: Any): String {
            if (t is Number) {
                return t.toString()
            }
            if (t is String) {
                return t
            }
            if (t is EonE3) {
                return t.value
            }
            if (t is EonJs) {
                return t.value
            }
            return if (t is E2Obj) {
                t.value
            } else t.toString()
        }

        /**
         * Strips s1 from the start and s2 from the end, then turns escaped markers back, so
         * <js>a\</js>b</js> gives a</js>b.
         */
        fun unwrapEscaped(s: String, s1: String, s2: String): String {
            if (s.length == s1.length + s2.length) {
                return ""
            }
            val fin = s.substring(s1.length, s.length - s2.length).replace("\\$s1", s1)
            return fin.replace("\\$s2", s2)
        }

        /**
         * Long and Double match none of these checks, so they get -1, as does any other unlisted
         * type.
         */
        fun typeCode(o: Any): Int {
            if (o is Int) {
                return 3
            }
            if (o is String) {
                return 0
            }
            if (o is Float) {
                return 4
            }
            if (o is Boolean) {
                return 1
            }
            if (o is EONObject) {
                return 7
            }
            if (o is EonJs) {
                return 6
            }
            if (o is EonE3) {
                return 5
            }
            if (o is EONArray) {
                return 8
            }
            if (o is ForVarObj) {
                return 9
            }
            return if (o is E2Obj) {
                12
            } else -1
        }

        /**
         * Only Strings are wrapped in double quotes after Utils.escape; nested objects and arrays
         * print through their own toString, which makes the output recursive.
         */
        fun quote(t: Any): String {
            if (t is String) {
                return '"' + Utils.escape(t) + '"'
            }
            return t.toString()
        }
    }
}

/**
 * Builds EON values from an eonparser.EONParser tree: prog fills the given object (a new one when
 * it is null), obj gives a new EONObject, array an EONArray, and zhi the value itself: text,
 * numbers (Int, Long or Float), booleans, null, EonE3 for '...', EonJs for <js>, E2Obj for <e2>
 * and ForVarObj for /value/[items].
 * A bare word is kept as text.
 */
class EONVisitor(private val target: EONObject?) : EONBaseVisitor<Any?>() {

    override fun visitProg(ctx: EONParser.ProgContext): Any? {
        // A prog holds either one braced obj or bare items at the top level, and both cases are
        // filled the same way.
        val items = ctx.obj()?.item() ?: ctx.item()
        // EONObject(String) passes itself as target, so parsing fills that object in place; with
        // no target, a new object is returned.
        return fill(target ?: EONObject(), items)
    }

    override fun visitObj(ctx: EONParser.ObjContext): Any? = fill(EONObject(), ctx.item())

    private fun fill(obj: EONObject, items: List<EONParser.ItemContext>): EONObject {
        for (item in items) {
            // put drops keys whose value parsed to null, and a repeated key keeps its first
            // position but takes the later value.
            obj.put(keyOf(item.key()), visit(item.zhi()))
        }
        return obj
    }

    private fun keyOf(key: EONParser.KeyContext): String =
        if (key.STR() != null) EONObject.unwrap(key.text, "\"") else key.text

    override fun visitArray(ctx: EONParser.ArrayContext): Any? {
        val arr = EONArray()
        // Children are walked in order, so plain values and name:value items keep the order they
        // were written in; items become EonK2V pairs.
        ctx.children?.forEach {
            if (it is EONParser.ZhiContext) arr.put(visit(it))
            else if (it is EONParser.ItemContext) arr.put(EonK2V(keyOf(it.key()), visit(it.zhi())))
        }
        return arr
    }

    /**
     * Fills [target] from the text of a function value, name(params){code}: each parameter is
     * an EON value or a name:value pair (EonK2V); the braces and code are optional.
     */
    fun visitFun(target: EonFun, ctx: EONParser.FunDefContext): EonFun {
        val text = ctx.start.inputStream.toString().trim()
        val open = text.indexOf('(')
        if (open < 0) {
            target.name = text
            return target
        }
        target.name = text.substring(0, open).trim()
        var depth = 0
        var quote: Char? = null
        var close = -1
        val parts = ArrayList<String>()
        var start = open + 1
        // Scanning starts at the opening parenthesis so that it raises depth to 1. Commas split
        // parameters only at that depth, and quoted text is skipped along with backslash escapes,
        // so nested brackets and quoted commas stay inside one parameter.
        var i = open
        while (i < text.length) {
            val c = text[i]
            if (quote != null) {
                if (c == '\\') i++ else if (c == quote) quote = null
            } else when (c) {
                '"', '\'' -> quote = c
                '(', '[', '{' -> depth++
                ')', ']', '}' -> {
                    depth--
                    if (depth == 0) { close = i; break }
                }
                ',' -> if (depth == 1) { parts.add(text.substring(start, i)); start = i + 1 }
            }
            i++
        }
        // Without a matching close, the rest of the text becomes the last parameter and there is
        // no code. For f(1, "a,b", k:2){x}, the name is f, the parts are 1, "a,b" and k:2, and the
        // code is x.
        if (close < 0) close = text.length
        parts.add(text.substring(start, close))
        val pars = EONArray()
        for (p in parts) {
            val part = p.trim()
            if (part.isEmpty()) continue
            val colon = part.indexOf(':')
            // A colon separates a name only when the text before it has no quotes or brackets, so
            // "a:b" and {x:1} stay whole values.
            if (colon > 0 && part.substring(0, colon).none { it == '"' || it == '\'' || it == '[' || it == '{' }) {
                pars.put(EonK2V(part.substring(0, colon).trim(), parseValue(part.substring(colon + 1).trim())))
            } else {
                pars.put(parseValue(part))
            }
        }
        target.canshu = pars
        val rest = if (close < text.length) text.substring(close + 1).trim() else ""
        target.code = if (rest.startsWith("{") && rest.endsWith("}")) rest.substring(1, rest.length - 1) else null
        return target
    }

    /** One EON value written as text; text that is not EON stays text. */
    private fun parseValue(str: String): Any? = try {
        // The text is parsed as a one-element array. If it fails to parse or yields null, as the
        // text null does because put drops nulls, the original text is returned.
        EONArray("[$str]").datas.firstOrNull() ?: str
    } catch (e: Exception) {
        str
    }

    override fun visitZhi(ctx: EONParser.ZhiContext): Any? {
        val text = ctx.text
        return when {
            ctx.STR() != null -> EONObject.unwrap(text, "\"")
            // A number with a dot or exponent becomes a Float, so 1e3 gives 1000.0; whole numbers
            // are Int, and those beyond the Int range, such as 9999999999, fall back to Long.
            ctx.NUM() != null -> if (text.contains('.') || text.contains('e') || text.contains('E')) text.toFloat()
                else text.toIntOrNull() ?: text.toLong()
            ctx.TRUE() != null -> true
            ctx.FALSE() != null -> false
            ctx.NULL() != null -> null
            ctx.E3() != null -> EonE3(EONObject.unwrap(text, "'"))
            ctx.JS() != null -> EonJs(EONObject.unwrapEscaped(text, "<js>", "</js>"))
            ctx.E2() != null -> E2Obj(EONObject.unwrapEscaped(text, "<e2>", "</e2>"))
            ctx.forVar() != null -> ForVarObj().apply {
                v = visit(ctx.forVar().zhi())
                (visit(ctx.forVar().array()) as EONArray).datas.forEach { add(it) }
            }
            // A bare word stays as its text; any other form is visited through its first child.
            ctx.KEY() != null -> text
            else -> visit(ctx.getChild(0))
        }
    }
}
