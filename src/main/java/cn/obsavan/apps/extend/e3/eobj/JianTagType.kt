package cn.obsavan.apps.extend.e3.eobj

/**
 * A type name such as 文本 or 列表<文本>, with its generic arguments.
 */
class JianTagType : JianObj2 {
    var name = ""
    val generics = ArrayList<JianTagType>()

    constructor(name: String) {
        this.name = name
    }

    /** The type of an editable class: its name and its generic names as arguments */
    constructor(classFun: EEditClassFun) {
        this.name = classFun.name
        classFun.genericNames?.forEach { generics.add(JianTagType(it)) }
    }

    override fun toCode(level: Int): String {
        if (generics.isEmpty()) return name
        return name + "<" + generics.joinToString(",") { it.toCode(0) } + ">"
    }
}
