/*
 * Models a class-like data type with a name, type parameters, formal parameters, and member
 * variables, functions, events and imports. Members come from a parsed J2Node by sorting its nodes
 * by kind. classObject links to a parent, and the all* lookups add that parent's members after
 * this node's own, recursively along the chain. newJianData builds such a child from a block,
 * while reData empties and refills this node in place.
 */
package cn.nr19.jian.token

import cn.nr19.jian.parser.Parser

//型数据类
open class LeiNode: Node {

    var dataTypePars: List<String>? = null
    var name = ""
    /**
     * Maps each type parameter name from dataTypePars to the actual type given through
     * setDataType.
     */
    val dataTypeForm = HashMap<String, String>()    //类型形参

    var pars = ArrayList<ParNode>()  //形参列表
    var vars = ArrayList<NVarNode>()     //参数列表
    var funs = ArrayList<NFunNode>()     //方法列表
    var events = ArrayList<NEventNode>()    //事件列表
    var imports = ArrayList<IMPORT>()   //已导入类列表
    var classObject: LeiNode? = null //类对象

    constructor()

    constructor(stat: J2Node) : super() {
        LeiNode().classObject = classObject
        for (x in stat.nodes){
            if(x is NFunNode) funs.add(x)
            else if(x is NVarNode) vars.add(x)
            else if(x is IMPORT) imports.add(x)
        }
    }

    /**
     * Parses the source text into a J2Node and then sorts its nodes as the J2Node constructor
     * does.
     */
    constructor(str: String) : this(Parser.Companion.parse(str,true))

    fun addEvent(name: String) {
        events.add(NEventNode().apply { this.name = name })
    }

    fun addEvent(event: NEventNode) {
        events.add(event)
    }

    fun addFun(enFun: NFunNode) {
        funs.add(enFun)
    }

    fun addImport(obj: IMPORT) {
        imports.add(obj)
    }

    fun addImports(objs: List<IMPORT>) {
        imports.addAll(objs)
    }

    fun addPar(par: ParNode) {
        pars.add(par)
    }

    fun addVar(obj: NVarNode) {
        vars.add(obj)
    }

    /**
     * Own functions come first, then those of classObject and its chain, so nearer definitions
     * come before inherited ones; duplicates are kept.
     */
    open fun allFuns(): List<NFunNode> {
        val res = ArrayList<NFunNode>()
        res.addAll(funs)
        if(classObject!=null) res.addAll(classObject!!.allFuns()?: ArrayList())
        return res
    }

    fun allImports(): List<IMPORT> {
        val res = ArrayList<IMPORT>()
        res.addAll(imports)
        if(classObject!=null) res.addAll(classObject!!.allImports()?: ArrayList())
        return res
    }

    open fun allVars(): List<NVarNode> {
        val res = ArrayList<NVarNode>()
        // Each formal parameter adds an NVarNode with its name and type, ahead of vars.
        for (x in pars) res.add(NVarNode().apply {
            name = x.name
            type = x.type
        })
        res.addAll(vars)
        if(classObject!=null) res.addAll(classObject!!.allVars() ?: ArrayList())
        return res
    }

    fun getEvent(): List<NEventNode> {
        val res = ArrayList<NEventNode>()
        res.addAll(events)
        if(classObject!=null) res.addAll(classObject!!.getEvent() ?: ArrayList())
        return res
    }

    /**
     * Creates a child whose classObject is this node; only functions, variables and imports from
     * the block are kept, and other node kinds are dropped.
     */
    fun newJianData(stat: J2Node): LeiNode {
        val n =LeiNode()
        n.classObject = this
        for (x in stat.nodes){
            if(x is NFunNode) n.funs.add(x)
            else if(x is NVarNode) n.vars.add(x)
            else if(x is IMPORT) n.imports.add(x)
        }
        return n
    }

    /**
     * Clears only funs, vars and imports; name, pars, events and the type data stay as they are.
     */
    fun reData(): LeiNode {
        funs.clear()
        vars.clear()
        imports.clear()
        return this
    }

    fun reData(stat: J2Node): LeiNode {
        reData()
        for (x in stat.nodes){
            if(x is NFunNode) funs.add(x)
            else if(x is NVarNode) vars.add(x)
            else if(x is IMPORT) imports.add(x)
        }
        return this
    }

    override fun nodeType(): ENode = ENode.value

    /**
     * dataTypePars must be set and i must be within its range, otherwise this throws.
     */
    fun setDataType(i: Int, type: String) {
        //实际类型替换别名
        dataTypeForm[dataTypePars!![i]] = type
    }

    /**
     * A name of 列表 with dataTypePars T,K gives 列表<T,K>; a null or empty list gives just the name.
     */
    fun toDataTypeStr(): String {
        val build = StringBuilder()
        build.append(name)
        dataTypePars?.also {
            if (it.size != 0) {
                build.append("<")
                for (x in dataTypePars!!) {
                    build.append(x)
                    build.append(",")
                }
                build.delete(build.length - 1, build.length)
                build.append(">")
            }
        }
        return build.toString()
    }

    fun toNewStr(): String {
        val build = StringBuilder()
        build.append(name)
        build.append("(")
        for (x in pars) {
            build.append(x)
            build.append(",")
        }
        if (build.endsWith(",")){
            build.deleteCharAt(build.length-1)
        }
        build.append(")")
        return build.toString()
    }

    override fun toStr(level: Int,tabStr: String): String {
        return ""
    }


}
