package cn.obsavan.apps.extend.e3.eobj

/**
 * A function call: name(args). The name may be a path such as a.b.c.
 */
class EgFun : JianObj2() {
    var name = ""
    var returnType: JianTagType? = null
    val args = ArrayList<JianObj2>()

    /** Description of the called function, shown above its parameters */
    var note = ""

    fun updateName(name: String) {
        this.name = name
    }

    override fun toCode(level: Int): String {
        return tab(level) + name + "(" + args.joinToString(",") { it.toCode(0) } + ")"
    }
}
