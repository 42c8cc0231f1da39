/*
 * Holds one script object's own members in plain containers: variables by name, function nodes in
 * the order they were added, event nodes by name, configuration values, and import name-to-path
 * records. A variable must first be added with createVar; setVar can only replace a name that
 * already exists. Function lookup returns the first stored function whose name and parameter count
 * both match, so two functions with the same name can be told apart only by how many parameters
 * they take. Events are looked up by name alone, and reads return the live maps and list rather
 * than copies.
 */
package cn.nr19.jian.`object`

import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.NFunNode

/**
 *
 * 代表一个自定义数据类型
 *
 * 继承本类可以实现更多扩展功能，例如关联其他系统进行操作，高级需求
 * 本类封装了全局空间的一些操作
 *
 * 如果对本类不满意希望扩展更多功能,例如：得到父类或子类，某个变量，当前的空间全部变量
 * 可以直接继承JianLeiAPI
 *

 */
open class JianLei : JianLeiApi{

    // 本类全部成员变量,key value
    val vars = HashMap<String,Any>()

    // 本类的所有功能
    val funs = ArrayList<NFunNode>()

    // 声明事件 key -Node
    val listener = HashMap<String,J2Node>()

    // jian 外部配置信息
    var datas = HashMap<String,Any>()

    // 引用的功能 名称 - 路径
    val importFunctionObjects = HashMap<String,String>()

    open override fun events(): Map<String,J2Node> {
        return listener
    }

    override fun funs(): List<NFunNode> {
        return funs
    }

    open override fun curLeiVars(): HashMap<String, Any> {
        return vars
    }

    @Throws(ParserException::class)
    override fun setVar(name: String, value: Any) {
        // setVar only replaces keys that are already present and throws ParserException for an
        // undeclared name; JianLeiChild catches this to pass the write on to its parent.
        if (vars.containsKey(name))
            vars[name] = value
        else
            throw ParserException("未定义变量 $name", 0)
    }

    open override fun getVar(key: String): Any? {
        return vars[key]
    }

    open override fun vars(): Map<String,Any> {
        return vars
    }

    open override fun addFun(f: NFunNode) {
        funs.add(f)
    }

    open override fun addImport(name: String, path: String) {
        importFunctionObjects[name] = path
    }

    override fun addListener(name: String, j2: J2Node) {
        listener[name] = j2
    }

    open override fun createVar(name: String, value: Any) {
        vars[name] = value
    }

    open override fun getFun(name: String, pars: List<Any>): NFunNode? {
        for (f in funs) {
             // Only the name and parameter count are compared, never the argument types. For
             // example, if f(a) and f(b) are both added, a call to f with one argument always gets
             // the one added first.
             if (f.pars.size == pars.size && f.name == name) {
                 return f
             }
        }
        return null
    }

    override fun getConf(key: String): Any? {
        return datas[key]
    }

    override fun setConf(key: String, value: Any) {
        datas[key] = value
    }

    /**
     * 根据事件名字取得监听事件
     */
    open override fun getEvent(name: String, parsSize:Int): J2Node? {
        // parsSize is not used here. A second addListener call with the same name replaces the
        // first node.
        return listener[name]
    }


    /**
     * Lists the counts followed by the names, each with a trailing comma. For example, variables a
     * and b produce "变量_2:a,b,".
     */
    override fun toString(): String {
        var st = StringBuilder()
        st.append("变量_${vars.size}:")
        vars.keys.forEach {
            st.append(it).append(",")
        }
        st.append("\n功能_").append(funs.size).append(":")
        funs.forEach {
            st.append(it.name).append(",")
        }
        st.append("\n事件_").append(listener.size).append(":")
        listener.forEach {
            st.append(it.key).append(",")
        }
        st.append("\n\n")
        return st.toString()
    }


}
