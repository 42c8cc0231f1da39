/*
 * A light scope layered over a parent object: it keeps only its own variables and forwards
 * functions, events, imports, configuration and path lookups to the parent. Reads check the local
 * variables first and then ask the parent. Writes to a name not held locally go to the parent, so
 * it is the parent object that changes. The constructors fill the local variables from
 * coordinates, from an EON map, or from a node's declared parameter names paired with call
 * arguments. Adding functions to this scope is refused with ParserException.
 */
package cn.nr19.jian.`object`

import cn.nr19.jian.OnJianParserListener
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.NULL

/**
 * 此类继承parent将会继承相关功能
 *
 * 适合做继承并增加变量
 *
 * 创建此类可以拷贝参数过来
 *
 */
class JianLei2 : JianLeiApi {

    // 本类全部成员变量,key value 本类有值就不去读父类
    val vars = HashMap<String,Any>()

    // 父类对象 对父类进行操作时需要修改父类，而不是创建一个新的父类
    var parent:JianLeiApi

    // 创建新对象
   constructor(parent: JianLeiApi) {
        this.parent = parent
    }

    /**
     * x and y are written into the parent's configuration, not into this scope, so they stay on
     * the parent after this object is gone.
     */
    constructor(parent: JianLeiApi,  x:Float,  y:Float) {
        this.parent = parent
        parent.setConf("x", x)
        parent.setConf("y", y)
    }

    constructor(parent: JianLeiApi,vs: EON) {
        this.parent = parent
        for (v in vs) {
            createVar(v.key,v.value)
        }
    }


    constructor(parent: JianLeiApi,stat:J2Node,vararg vs:Any) {
        this.parent = parent
        /**
         * 在调用此方法之前已经把对应的值存在传入值里面了
         * 未声明参数名时依次命名为 it, it1, it2 ...
         */
        if (stat.vars.size > 0) {
            // Declared names take arguments by position, and names left without an argument get
            // NULL(). For example, names [a, b] with the single argument 5 give a=5 and b=NULL().
            // Arguments beyond the number of declared names are dropped.
            for (i in 0..stat.vars.size - 1) {
                if (vs.size > i) {
                    createVar(stat.vars[i] as String,vs[i] )
                } else {
                    createVar(stat.vars[i] as String,NULL() )
                }
            }
        } else {
            for (i in vs.indices) {
                // When no names are declared, the arguments are named by position, so three
                // arguments become it, it1 and it2.
                createVar("it${if (i==0) "" else i}",vs[i])
            }
        }
    }


    // functions 子类禁止创建 全部放到父类 子类为临时数据
    override fun addFun(f: NFunNode) {
        // Functions are stored only on the parent, so any attempt to add one here fails.
        throw ParserException("子类操作不可创建功能", 0)
    }

    override fun addImport(name: String, path: String) {
        parent.addImport(name, path)
    }

    override fun addListener(name: String, j2: J2Node) {
        parent.addListener(name, j2)
    }

    override fun createVar(name: String, value: Any) {
        vars[name] = value
    }

    override fun curLeiVars(): HashMap<String, Any> {
        return vars
    }

    override fun events(): Map<String, J2Node> {
        return parent.events()
    }

    override fun funs(): List<NFunNode> {
        return parent.funs()
    }

    override fun getBaseUrl(url: String): String {
        return parent.getBaseUrl(url)
    }

    override fun getConf(key: String): Any? {
        return parent.getConf(key)
    }

    override fun getEvent(name: String, parsSize: Int): J2Node? {
        return parent.getEvent(name, parsSize)
    }

    override fun getFileAbsPath(path: String): String {
        return parent.getFileAbsPath(path)
    }

    override fun getFun(name: String, pars: List<Any>): NFunNode? {
        return parent.getFun(name, pars)
    }

    override fun getParserListener(): OnJianParserListener? {
        return parent.getParserListener();
    }

    override fun getVar(key: String): Any? {
        // A local value wins. Because the map holds non-null values, a missing key falls through
        // to the parent's own lookup chain.
        return vars?.get(key) ?: parent.getVar(key)
    }

    override fun setConf(key: String, value: Any) {
        return parent.setConf(key, value)
    }

    @Throws(ParserException::class)
    override fun setVar(name: String, value: Any) {
        if (vars.containsKey(name)) {
            vars[name] = value
        } else {
            parent.setVar(name, value)
        }
    }

    override fun vars(): Map<String, Any> {
        var vs = HashMap<String,Any>()
        // The parent's entries are copied first, so a local value with the same name overwrites
        // the parent's in the result. A new map is built on every call, so changing it affects
        // neither scope.
        vs.putAll(parent.vars()!!)
        vs.putAll(vars)
        return vs
    }


}
