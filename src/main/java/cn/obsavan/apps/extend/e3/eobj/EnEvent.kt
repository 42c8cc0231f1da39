/*
 * Holds an event handler's name and parameters; toCode emits 事件 name(pars){} with an empty body,
 * indented by level.
 */
package cn.obsavan.apps.extend.e3.eobj

/**
 * An event handler: 事件 name(pars){}
 */
class EnEvent : JianObj2() {
    var name = ""
    val pars = ArrayList<JianTagArg>()

    fun updateName(name: String) {
        this.name = name
    }

    override fun toCode(level: Int): String {
        return tab(level) + "事件 " + name + "(" + pars.joinToString(",") { it.toCode(0) } + "){}"
    }
}
