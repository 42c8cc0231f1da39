package cn.obsavan.apps.extend.e3.eobj

/**
 * A parameter of a function or event: name, type and default value.
 */
class JianTagArg : JianObj2 {
    var name = ""
    var type = JianTagType("通用")
    var value: String? = null

    constructor()

    constructor(name: String, type: JianTagType, value: String?) {
        this.name = name
        this.type = type
        this.value = value
    }

    override fun toCode(level: Int): String {
        val sb = StringBuilder(name)
        if (type.name != "通用") sb.append(":").append(type.toCode(0))
        return sb.toString()
    }
}
