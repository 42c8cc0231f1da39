package cn.obsavan.apps.extend.e3.eobj


/**
 * A class known to the script, by name, with its class data (an EEditClassFun for classes that can
 * be created, a PlainFun for the core library).
 */
class JianTagDataValue : JianObj2() {
    var name = ""
    var data: SuperData? = null

    override fun toCode(level: Int): String = tab(level) + name
}
