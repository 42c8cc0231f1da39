/*
 * Keeps an ordered list of EON values and lets scripts act on it by name. runFun matches the
 * ScriptCall name against commands to read, append, delete, insert, clear and join, and falls back
 * to gPar when a call has no arguments. The list is filled in three ways: by put, which drops
 * nulls; by def, which replaces the whole content; or by the string constructor, which parses EON
 * array text with EONLexer, EONParser and EONVisitor. toString writes the values back as EON array
 * text through EONObject.quote.
 */
package cn.obsavan.apps.extend.e3.eobj.dataobj.eon

import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.script.app.ScriptCall
import eonparser.EONLexer
import eonparser.EONParser
import cn.obsavan.apps.extend.e3.eobj.Definable
import java.util.concurrent.CopyOnWriteArrayList
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream

class EONArray: Definable {
    /**
     * toString and the join command iterate over a snapshot of this list, so an add made during
     * that iteration does not disturb the walk.
     */
    var datas = CopyOnWriteArrayList<Any>()

    @Throws(E3Exception::class)
    fun runFun(fn: ScriptCall): Any? {
        when(fn.name) {
            "取","读"->{
                val i = fn.singleArg
                if(i is Int) {
                    // A negative index also ends up here, because get throws
                    // IndexOutOfBoundsException for it too.
                    try {
                        return datas[i]
                    }catch (e:IndexOutOfBoundsException) {
                        throw E3Exception(-1,"欲取成员 $i 超出数组成员数 ${datas.size}")
                    }
                }
                if(fn.args.size==0) return gPar(fn.name)
            }
            "加入"->{
                fn.args.forEach { put(it) }
                return true
            }
            "删除"->{
                if(fn.args.size==1&&fn.args[0] is Int) {
                    return del(fn.args[0] as Int)
                }
                return false
            }
            "插入"->{
                // the first argument is the insert position, the rest are the values
                if(fn.args.size>1&&fn.args[0] is Int) {
                    var i = fn.args[0] as Int
                    fn.args.drop(1).forEach {
                        // Raising i after each add keeps the values in argument order, so
                        // inserting (1, x, y) into [a, b] gives [a, x, y, b]; a position past the
                        // end makes add throw.
                        datas.add(i,it)
                        i++
                    }
                }
                return true
            }
            "清空"->{
                datas.clear()
                return true
            }
            "合并","join"->{
                if(fn.args.size>1) return null
                val sp = if(fn.args.size==1){
                    fn.singleArg as? String ?: ""
                }else ""

                var p=""
                // Values are joined through string templates rather than quote, so text comes out
                // unquoted; [1, 2, 3] with "," builds "1,2,3," and the trailing separator is cut
                // off below.
                datas.forEach { p+="$it$sp" }
                if(datas.size>0) p=p.substring(0,p.length-sp.length)
                return p
            }
            else->{
                if(fn.args.size==0) return gPar(fn.name)
            }
        }
        return null
    }

    override fun def(newValue: Any) {
        // A value that is not a list leaves the array unchanged; a list replaces the contents, and
        // put drops its null entries.
        if(newValue is MutableList<*>?){
            datas.clear()
            newValue.forEach { put(it) }
        }
    }

    constructor(str: String) {
        val lexer = EONLexer(ANTLRInputStream(str))
        val tokenStream = CommonTokenStream(lexer)
        val vis = EONVisitor(null)
        val parser = EONParser(tokenStream)
        val progs = parser.array()
        // Only the direct value children of the array rule are visited, and any value that parses
        // to null is dropped by put.
        progs.getRuleContexts(EONParser.ZhiContext::class.java)!!.forEach{
            put(vis.visit(it))
        }
    }

    constructor()

    fun del(i:Int):Boolean{
        if(i<0 || i>= datas.size) return false
        datas.removeAt(i)
        return true
    }

    fun gPar(str: String): Any? {
        when(str){
            "到文本"->return toString()
            "成员数","项目数"->return size()
        }
        return null
    }

    operator fun get(i: Int): Any {
        if(i<0 || i>= datas.size){
            throw E3Exception(-1,"超出数组成员量 ${datas.size} , 目标成员位置 $i")
        }
        return datas[i]
    }

    fun put(v: Any?): EONArray {
        if (v != null) {
            datas.add(v)
        }
        return this
    }

    fun size(): Int {
        return datas.size
    }

    /**
     * For example, 1 and "a" give [1,"a"]; the trailing comma is removed only when at least one
     * value was written.
     */
    override fun toString(): String {
        val sb = StringBuilder("[")
        datas.forEach { el->
            sb.append(EONObject.quote(el))
            sb.append(",")
        }
        if (datas.size > 0) {
            sb.delete(sb.length - 1, sb.length)
        }
        sb.append("]")
        return sb.toString()
    }
}
