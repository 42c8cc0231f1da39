/*
 * Stores an object literal as a map from key to node, filled from an EON object by converting each
 * value with Jian.toNode, from source text run through Lexer and Parser.parseEon, or left empty.
 * The typed getters return a value only when the stored node has the expected class, and otherwise
 * return null or the caller's default. toString writes a key bare only when it is made of CJK
 * characters, letters, digits or underscores, and quotes every other key.
 */
package cn.nr19.jian.token

import cn.nr19.jian.DebugLog
import cn.nr19.jian.Jian
import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.parser.Lexer
import cn.nr19.jian.parser.NodeBuilder
import cn.nr19.jian.parser.Parser
import java.util.LinkedHashMap

/**
 * 对象节点 表示 { key:value }  如{ aa:xx,bb:xx }形式
 **/
class EONNode : Node {


    /**
     * LinkedHashMap keeps insertion order, so toString prints the pairs in the order they were
     * put.
     */
    val datas = LinkedHashMap<String,Node>()

    constructor()

    constructor(e: EON) {
        val keys = e.keys
        for (key in keys) {
            // The !! throws NullPointerException if the EON yields null for a key it listed.
            val node = Jian.toNode(e[key]!!)
            this.datas[key] = node
        }
    }

    constructor(code: String) {

        val errorListener = { msg: String ->

        }

        // Only truly empty text short-circuits here; whitespace-only text still goes through the
        // lexer.
        if (code.isEmpty()) {
            //不给定文本则创建一个空的EON
            this.datas.putAll(EONNode().datas)
        } else {
            // A TokenException makes the try yield null, and the elvis falls back to an empty map,
            // so malformed text gives an empty object instead of throwing; other exception types
            // are not caught here.
            this.datas.putAll((try {
                //jian解析器词法
                val lexer = Lexer()
                val tks = lexer.tokenize(code)
                val parser = Parser()
                parser.tokens.addAll(tks)
                // No tokens means nothing to parse, so an empty object is used.
                if (tks.isEmpty()) {
                    EONNode()
                } else {
                    parser.parseEon(NodeBuilder.build(parser))
                }
            } catch (e: TokenException) {
                e.printStackTrace()
                DebugLog.log("errrrr", e.message, e.javaClass)
                errorListener(Jian.formatErrorPosition(e.position,code,e.message ?: ""))//打印报错并简单说明
                DebugLog.log( "EON解析失败",Jian.formatErrorPosition(e.position,code,e.message ?: ""),code)//打印报错并简单说明
                null
            })?.datas ?: EONNode().datas)
        }



    }


    fun put(e: EONJNode){
        // Throws when the pair has no value, e.g. one built from a token alone; an existing entry
        // with the same name is replaced.
        this.datas[e.name] = e.value!!
    }

    fun put(key: String,node: Node?){
        // A null node deletes the key instead of storing null.
        if (node == null){
            this.datas.remove(key)
            return
        }
        this.datas[key] = node
    }

    fun getEONObj(key: String): EONNode? {
        val eon = this.datas[key] ?: return null
        return if (eon is EONNode) {
            eon
        } else {
            null
        }
    }

    fun getInt(key: String): Int? {
        val num = this.datas[key] ?: return null
        return if (num is NumNode) {
            // Unlike int_, this converts with the value's own toInt and returns null rather than a
            // default when the key is absent or not a number.
            num.value.toInt()
        } else {
            null
        }
    }

    /**
     * int_, boolean_ and str fall back to def whenever the key is missing or holds another node
     * kind, e.g. a StrNode "5" under the key still yields def from int_.
     */
    fun int_(key: String,def: Int): Int {
        val num = get(key)
        if (num is NumNode){
            return Jian.toInt(num.value)
        }
        return def
    }

    fun boolean_(key: String,def: Boolean): Boolean {
        val num = get(key)
        if (num is BooleanNode){
            return num.value
        }
        return def
    }

    fun str(key: String,def: String): String {
        val str = get(key)
        if (str is StrNode){
            return str.value
        }
        return def
    }


    operator fun get(key: String): Node? {
        return this.datas[key]
    }

    fun getStr(key: String): String? {
        val str = this.datas[key] ?: return null
        return if (str is StrNode) {
            str.value
        } else {
            null
        }
    }

    fun getArrayObj(key: String): ARRNode? {
        val arr = this.datas[key] ?: return null
        return if (arr is ARRNode) {
            arr
        } else {
            null
        }
    }



    override fun nodeType(): ENode {
        return ENode.eon
    }

    override fun toString(): String {
        val s = "{"

        val ss = StringBuilder(s)
        if (this.datas.size > 0){
            for ((k,v) in this.datas) {
                ss.append(
                        if (k.isEmpty() || !"^[\\u4e00-\\u9fa5a-zA-Z0-9_]*$".toRegex().matches(k)) {
                            "\"$k\""
                        }else{
                            k
                        }
                    )
                    .append(":")
                    .append(v)
                    .append(",")
            }
            // Removes the comma after the last pair; the size check means an empty map prints just
            // {}.
            ss.deleteCharAt(ss.length - 1)//对象逗号，当然我这扭曲写法有些不怎么美观
        }
        ss.append("}")
        return ss.toString()
    }
}
