/*
 * Extends JianLei with a parent: it stores its own variables, functions, events and configuration,
 * and each single lookup tries its own entries before asking the parent. The merged views of
 * variables, functions and events are new copies built from the parent's entries first and its own
 * second.
 */
package cn.nr19.jian.`object`

import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.NFunNode

/**
 * 当前对象创建为子集时就会是此类
 *
 * 此类不是很优雅
 *
 * 作用是用于扩展对象，在base上。
 *
 */
open class JianLeiChild(val parent:JianLeiApi) : JianLei() {


    override fun events(): Map<String, J2Node> {
        var vs = HashMap<String,J2Node>()
        vs.putAll(parent.events())
        vs.putAll(this.listener)
        return vs
    }

    override fun funs(): List<NFunNode> {
        var vs = ArrayList<NFunNode>()
        vs.addAll(parent.funs())
        // In this combined list the parent's functions come before its own, while getFun searches
        // its own functions first.
        vs.addAll(this.funs)
        return vs
    }

    override fun getBaseUrl(url: String): String {
        return parent.getBaseUrl(url)
    }

    override fun getConf(key: String): Any? {
        // The child's own configuration value is used when present; a missing key falls back to
        // the parent.
        return super.getConf(key) ?: parent.getConf(key)
    }

    override fun getEvent(name: String, parsSize: Int): J2Node? {
        return super.getEvent(name, parsSize) ?: parent.getEvent(name, parsSize)
    }

    override fun getFileAbsPath(path: String): String {
        return parent.getFileAbsPath(path)
    }

    override fun getFun(name: String, pars: List<Any>): NFunNode? {
        return super.getFun(name, pars) ?: parent.getFun(name, pars)
    }

    override fun getVar(key: String): Any? {
        return super.getVar(key) ?: parent.getVar(key)
    }

    @Throws(ParserException::class)
    override fun setVar(name: String, value: Any) {
        try {
            // JianLei.setVar throws for names not declared on this object. Any exception sends the
            // write to the parent, which may throw in turn.
            super.setVar(name, value)
        } catch (e: java.lang.Exception) {
            parent.setVar(name, value)
        }
    }

    override fun vars(): Map<String, Any> {
        var vs = HashMap<String,Any>()
        vs.putAll(parent.vars())
        vs.putAll(this.vars)
        return vs
    }




}
