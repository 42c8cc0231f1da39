/*
 * Holds a function declaration; getErrorTips reports an empty name, and toCode writes name,
 * parameters at level 0, optional return type and body.
 */
package cn.obsavan.apps.extend.e3.eobj

/**
 * A function declaration: 功能 name(pars):returnType{content}
 */
class EnFun : JianObj2() {
    var name = ""
    var returnType: JianTagType? = null
    val pars = ArrayList<JianTagArg>()

    /** Body source between the braces */
    var content = ""

    fun updateName(name: String) {
        this.name = name
    }

    override fun getErrorTips(): String? {
        if (name.isEmpty()) return "功能名不可为空"
        return null
    }

    override fun toCode(level: Int): String {
        val sb = StringBuilder(tab(level)).append("功能 ").append(name).append("(")
        sb.append(pars.joinToString(",") { it.toCode(0) }).append(")")
        // Without a returnType the colon is omitted: an empty function f gives 功能 f(){}.
        returnType?.let { sb.append(":").append(it.toCode(0)) }
        sb.append("{").append(content).append("}")
        return sb.toString()
    }
}
